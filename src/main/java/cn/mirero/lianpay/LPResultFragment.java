/*
 * Shows whether a payment succeeded, reading the outcome from the fragment arguments when the view
 * is created. Its back button reports to the host through LPResultBtnClickListener.onFinishClick.
 */
package cn.mirero.lianpay;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.mirero.processor.ResourceHelper;

/**
 * 支付结果
 *
 */
public class LPResultFragment extends Fragment {
	private View view;
	//ui
	private Button resBackBtn;
	
	private TextView resTitleTv;
	private TextView resInfoTv;
	/**
	 * Overwritten in onCreateView, so the false initial value only matters before the view exists.
	 */
	private Boolean result = false;
	
	private LPFragmentActivity activity;
	
	//回调接口
	private LPResultBtnClickListener clickListener;
	public void setClickListener(LPResultBtnClickListener listener){
		this.clickListener = listener;
	}
	
	interface LPResultBtnClickListener{
		void onFinishClick(boolean finishFlag);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (LPFragmentActivity) getActivity();
		Bundle bundle = getArguments();
		// getArguments must be non-null; the host sets a Bundle with the "payStatus" boolean
		// before showing the fragment, and a missing key reads as false, which shows the failure
		// text.
		result = bundle.getBoolean("payStatus");
		int layoutId = ResourceHelper.getLayoutId(activity, "lp_results_fragment");
		view = inflater.inflate(layoutId , container, false);
		if (view != null) {
            initView();
        }
		return view;
	}
	
	private void initView(){
		resBackBtn = view.findViewById(ResourceHelper.getId(activity, "btn_result_back"));
		resTitleTv = view.findViewById(ResourceHelper.getId(activity, "tv_result_title"));
		resInfoTv = view.findViewById(ResourceHelper.getId(activity, "tv_result_info"));
		
		resBackBtn.setOnClickListener(resListener);
		
		// Only resInfoTv is filled; resTitleTv is bound but no text is set for it here.
		if (result) {
			resInfoTv.setText("支付成功");
		}else {
			resInfoTv.setText("支付失败");
		}
	}
	
	View.OnClickListener resListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			if (clickListener != null) {
				// Always passes true; nothing is called when no listener was set.
				clickListener.onFinishClick(true);
			}
		}
	};
}
