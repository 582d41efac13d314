/*
 * Confirms an order and runs the payment for the current user and selected card. onCreateView
 * inflates the layout and binds the views, attaches listeners and fills the texts from UserSession
 * and PayParams. A pay click shows a progress dialog and starts LPPayTask, which calls
 * AccountService.login in the background. The task then hands the outcome to the host through
 * LPPayBtnClickListener. The dialog, the task and the listener are shared across the click, the
 * task and onDestroyView, and dismissing the dialog cancels the task.
 */
package cn.mirero.lianpay;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.passguard.PassGuardEdit;
import cn.mirero.processor.LogHelper;
import cn.mirero.processor.LoginResult;
import cn.mirero.processor.PayTracker;
import cn.mirero.processor.ResourceHelper;
import cn.mirero.processor.ToastUtil;
import cn.mirero.processor.InputValidator;
import cn.mirero.support.AccountService;
import cn.mirero.support.CardInfo;
import cn.mirero.support.PayParams;
import cn.mirero.support.UserSession;

import java.util.Map;

/**
 * 订单确认
 *
 */
public class LPOrderFragment extends Fragment {
	private View view;
	
    /**
     * Refreshed from UserSession.getInstance on each initData call; supplies the mobile number
     * shown on screen and sent with the login request.
     */
    private UserSession userBean;
    /**
     * Taken from the session in initData; while it is null the pay method shows a prompt and a pay
     * click stops with a toast.
     */
    private CardInfo card;
    private LPFragmentActivity activity;
    
	private TextView ordTitleTv;
	private TextView ordGoodsTitleTv;
	private TextView ordAccountTv;
	private RelativeLayout ordPayMethodRl;
	private TextView ordPayMethodTv;
	private TextView ordSumTv;
	private PassGuardEdit ordPayPasswordPge;
	private Button ordPayBtn;
	private Button ordBackBtn;
	
	/**
	 * Supplies the goods name and total amount for display and builds the login request map in the
	 * task.
	 */
	private PayParams reqParams;
    
    /**
     * Recreated on every pay click; its dismiss listener cancels payTask, so any dismissal also
     * stops the task.
     */
    protected ProgressDialog progressDialog;
    
    protected LPPayTask payTask;
    /**
     * Runs the login call off the main thread and reports on the main thread. A new instance is
     * made per click because an AsyncTask can execute only once.
     */
    class LPPayTask extends AsyncTask<String, Void, Boolean> {
    	String strError;
    	Exception exception;
    	private LoginResult loginResult;
    	private boolean isPayStatus;

    	private LPPayTask() {}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The pay click checks the card first. Any exception here is caught with network
				// errors, so the user sees the network-error message.
				LogHelper.logValue(card.getBankName());
				Map<String, Object> map = reqParams.buildLoginParams(card.getProtocolNo(), userBean.getMobileNo(), "1", ordPayPasswordPge.getOutput2());
				loginResult = AccountService.login(activity, map);
			} catch (Exception e) {
				e.printStackTrace();
				exception = e;
			}
			// True only when login produced a result; a null return and a thrown exception both
			// give false.
			if (loginResult != null) {
				return true;
			}else {
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			//网络异常给用户提示，请重试
			if(exception != null){
				ToastUtil.showErrorMessage(activity, "网络异常，请重试!");
				return;
			}
			if (result) {
				// A code equal to "99999999" counts as success, with a fixed message and no toast;
				// any other code toasts the server message and is reported as a failure carrying
				// that message.
				if("99999999".equals(loginResult.code)){
					isPayStatus=true;
					strError = "支付成功";
				}else{
					isPayStatus=false;
					strError = loginResult.message;
					ToastUtil.showMessage(activity, strError);
				}
				// Only a non-null LoginResult reaches the listener; the exception and null paths
				// end at a toast.
				if(clickListener != null){
					clickListener.onToPayClick(isPayStatus, strError);
				}
			}else {
				ToastUtil.showErrorMessage(activity, "网络异常，请重试!");
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onCancelled() {
			// AsyncTask runs onCancelled instead of onPostExecute when the task is cancelled
			// before it finishes, so the listener is not called on that path.
			payTask = null;
			super.onCancelled();
		}
    }

	//接口
	private LPPayBtnClickListener clickListener;
	public void setClickListener(LPPayBtnClickListener listener){
		this.clickListener = listener;
	}
	
	/**
	 * Host callbacks for the pay outcome with its message, pay-method selection and back press;
	 * each caller skips the call when no listener is set.
	 */
	interface LPPayBtnClickListener{
		void onToPayClick(boolean resultFlag,String... msg);
		void onSelectMethod(int method);
		void onBackClick(boolean backFlag);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (LPFragmentActivity) getActivity();
		int layoutId = ResourceHelper.getLayoutId(activity, "lp_order_fragment");
        
         // Fetched before inflation, so the initData call made from initView can already fill the
         // goods name and amount.
         reqParams = PayParams.getInstance(activity);
        view = inflater.inflate(layoutId , container, false);
        if (view != null) {
            initView();
        }
        return view;
	}
	
	private void initView(){
		ordBackBtn = view.findViewById(ResourceHelper.getId(activity, "btn_order_back"));
		ordTitleTv = view.findViewById(ResourceHelper.getId(activity, "tv_order_title"));
		ordGoodsTitleTv  = view.findViewById(ResourceHelper.getId(activity, "tv_goods_title"));
		ordAccountTv = view.findViewById(ResourceHelper.getId(activity, "tv_order_account"));
		ordPayMethodRl = view.findViewById(ResourceHelper.getId(activity, "rl_order_payment_method"));
		ordPayMethodTv = view.findViewById(ResourceHelper.getId(activity, "tv_order_payment_method"));
		ordSumTv = view.findViewById(ResourceHelper.getId(activity, "tv_order_sum"));
		ordPayPasswordPge = view.findViewById(ResourceHelper.getId(activity, "edt_passguard_pay_password"));
		ordPayBtn = view.findViewById(ResourceHelper.getId(activity, "btn_order_pay"));
		
		ordBackBtn.setOnClickListener(backListener);
		ordPayBtn.setOnClickListener(payListener);
		ordPayMethodRl.setOnClickListener(selectListener);
		// The pattern accepts input of six or more characters of any kind.
		InputValidator.setInputPattern(ordPayPasswordPge, "^.{6,}$");
		initData();
		
	}
	
	private void initData(){
        userBean = UserSession.getInstance();
		if(userBean != null){
			card = userBean.card;
			String mobileNo = userBean.getMobileNo();
			ordTitleTv.setText("订单详情\n\r" + mobileNo);
			ordAccountTv.setText(mobileNo);
		}
		if (card != null) {
            // Shows the bank name followed by the last four digits of the card number, e.g. a
            // number ending in 3456 is shown as BankName(3456).
            String cardInfo = card.getBankName()+"("
                    +card.getBankCardNo().substring(card.getBankCardNo().length()-4,card.getBankCardNo().length())+")";
            ordPayMethodTv.setText(cardInfo);

        } else {
            ordPayMethodTv.setText("选择支付方式");
        }
		if(reqParams != null){
			String goodsName = reqParams.getGoodsName();
			ordGoodsTitleTv.setText(goodsName);
			// The total is shown as returned by PayParams with the yuan sign appended, with no
			// formatting.
			ordSumTv.setText(reqParams.getTotalAmount() + "元");
		}
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// initData already ran from initView at creation; running it again re-reads UserSession
		// and PayParams so changes made while the fragment was paused are shown.
		initData();
	}
	
	@Override
	public void onDestroyView() {
		PayTracker.trackEvent(activity, "pay_method");
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		if(payTask != null){
			// cancel(true) may interrupt the background thread; onPostExecute then does not run
			// against the destroyed view.
			payTask.cancel(true);
		}
		super.onDestroyView();
	}
	
	View.OnClickListener selectListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			if (clickListener != null) {
				// Always passes 0.
				clickListener.onSelectMethod(0);
			}
		}
	};
	
	View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			if(clickListener != null){
				clickListener.onBackClick(true);
			}
		}
	};

	View.OnClickListener payListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			if (card == null) {
				ToastUtil.showMessage(activity, "请选择支付方式");
				return;
			}
			progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle("加载");
			progressDialog.setMessage("程序正在加载，请稍候...");
			progressDialog.setCanceledOnTouchOutside(false);
			if(!progressDialog.isShowing()){
				progressDialog.show();
			}
			// Fires on any dismissal, including the back key and the dismiss in onPostExecute;
			// cancelling a task that has already finished has no effect.
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(payTask != null){
						payTask.cancel(true);
					}
				}
			});
			payTask = new LPPayTask();
			// execute() takes no arguments because doInBackground reads fields, not its params.
			payTask.execute();
		}
	};
}
