/*
 * Hosts a payment flow in one container. It reads a "paramStr" extra and parses it into the
 * PayParams singleton, then asks InputValidator whether to hand off. If not, it swaps the login,
 * order, method and result fragments into the "fragment_lian_pay" container. Each fragment reports
 * clicks through a listener set before its transaction commits, and those listeners drive the next
 * swap. Each explicit finish() here follows a report of one LPPayResult to the callback, and
 * onDestroy resets the PayParams, UserSession and PayTracker state.
 */
package cn.mirero.lianpay;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;

import cn.mirero.processor.InputValidator;
import cn.mirero.processor.PayTracker;
import cn.mirero.processor.ResourceHelper;
import cn.mirero.processor.ToastUtil;
import cn.mirero.support.PayParams;
import cn.mirero.support.UserSession;

public class LPFragmentActivity extends FragmentActivity {
    protected static final String TAG = "MainActivitysdk";
    private String paramStr;
    /**
     * Set true by the login and order screens and false by the result screen, and read by
     * onKeyDown. The method screen leaves it unchanged, so it stays true there.
     */
    private Boolean isPayRep = false;// 用户确认支付之前为true

    private Context context;

    /**
     * Shared by the order and result transitions. The login and method transitions use local
     * transactions instead.
     */
    private FragmentTransaction beginTransaction;

    /**
     * Copied from the static LPPayApi.payCallback in onCreate. Every report checks it for null, so
     * a missing callback only suppresses the notification.
     */
    private LPCallBack callback;

    static {
        // Loaded once when the class is initialized, so the native library is in place before any
        // instance's onCreate runs.
        System.loadLibrary("PassGuard");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With no "paramStr" extra this reports 11000 and ends the activity before any setup.
        paramStr = this.getIntent().getStringExtra("paramStr");

        if (paramStr == null) {
            super.onCreate(savedInstanceState);
            // callback is not assigned yet on this path, so the static field is read directly.
            if (LPPayApi.payCallback != null) {
                LPPayApi.payCallback.done(new LPPayResult(LPPayResult.PARAMS_NULL, "支付请求参数为空"));
            }
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        context = this;

//        获取回调callback
        callback = LPPayApi.payCallback;

        // The layout is looked up by name at runtime through ResourceHelper, so it must define the
        // "fragment_lian_pay" container that every fragment transaction targets.
        int layoutId = ResourceHelper.getLayoutId(context, "activity_main_sdk");
        setContentView(layoutId);

        lpReqParams = PayParams.getInstance(context);

        // parseParams returns null on success and a message otherwise. Any non-null value ends the
        // activity with PARAMS_VIOLATIONS, and that message itself is not reported.
        String parseError = lpReqParams.parseParams(paramStr);
        if (parseError != null) {
            LPPayResult payResult = new LPPayResult(LPPayResult.PARAMS_VIOLATIONS, "参数不合法");
            if (callback != null) {
                callback.done(payResult);
            }
            finish();
            return;
        }

        //判断是否需要跳转联动优势  如果需要跳转则走跳转逻辑
        jumpLianPay();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String payMsg = "未知信息";
        boolean payStatus;
        int payCode = -1;
        int resultNumber;
        LPPayResult payResult;
        switch (requestCode) {
            // Only request code 100 with RESULT_OK is handled. Any other code or result leaves the
            // activity open with nothing reported.
            case 100:
                switch (resultCode) {
                    case RESULT_OK:
                        if (data != null) {
                            payStatus = data.getBooleanExtra("payStatus", false);
                            payMsg = data.getStringExtra("payMsg");
                            payCode = data.getIntExtra("result_code", -1);
                            payMsg = " payStatus = " + payStatus + " payMsg = " + payMsg + " payCode = " + payCode;
                        }
                        // 99999999 maps to RESULT_SUCCESS, 0 to RESULT_CANCEL, and -1 or any other
                        // value to RESULT_FAIL. With null data payCode stays -1, so the report is
                        // RESULT_FAIL with "30000未知信息".
                        switch (payCode) {
                            case -1:
                            default:
                                resultNumber = LPPayResult.RESULT_FAIL;
                                break;
                            case 0:
                                resultNumber = LPPayResult.RESULT_CANCEL;
                                break;
                            case 99999999:
                                resultNumber = LPPayResult.RESULT_SUCCESS;
                                break;
                        }

                        // Example: extras payStatus=true, payMsg="ok" and result_code=0 give
                        // RESULT_CANCEL with the message "30000 payStatus = true payMsg = ok
                        // payCode = 0".
                        payResult = new LPPayResult(resultNumber, "30000" + payMsg);
                        if (callback != null) {
                            callback.done(payResult);
                        }
                        finish();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeCache();
    }

    /**
     * PayParams is cleared only when onCreate got far enough to fetch it. The session and tracker
     * are reset on every destroy.
     */
    private void removeCache() {
        if (lpReqParams != null)
            PayParams.clear();
        UserSession.getInstance().clear();
        PayTracker.reset(context);
    }

    private PayParams lpReqParams;

    // 跳转到联动优势支付流程
    private void jumpLianPay() {
        String lianPayMessage;
        // checkLianPay returns a message when the flow should hand off. That message is reported
        // as 30000 and the activity ends. On null the activity stays open on the login screen.
        if ((lianPayMessage = InputValidator.checkLianPay(LPFragmentActivity.this, lpReqParams.getSerialNumber())) != null) {
            LPPayResult payResult = new LPPayResult(LPPayResult.SERVER_CODE, lianPayMessage);
            if (callback != null) {
                callback.done(payResult);
            }
            finish();
        } else {
            jumpLoginFragment();
        }


    }

    // 跳转到登录界面
    private void jumpLoginFragment() {
        // The login screen counts as before payment, so the back key asks for confirmation here.
        isPayRep = true;
        LPLoginFragment loginFragment = new LPLoginFragment();
        loginFragment.setBtnClickListener(logBtnClickListener);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.replace(ResourceHelper.getId(context, "fragment_lian_pay"), loginFragment);
        transaction.commit();
    }

    private LPOrderFragment orderFragment;

    // 跳转到下单界面
    private void jumpOrderFragment() {
        isPayRep = true;

        // Each visit builds a new order fragment and keeps it in orderFragment for
        // jumpMethodFragment to detach. Returning from the method screen builds another one rather
        // than reattaching the old one.
        orderFragment = new LPOrderFragment();
        orderFragment.setClickListener(payBtnClickListener);

        beginTransaction = getFragmentManager().beginTransaction();
        beginTransaction.replace(ResourceHelper.getId(context, "fragment_lian_pay"), orderFragment);
        beginTransaction.commit();
    }

    private void jumpResultFragment(boolean payStatus) {
        // From here on the back key gets the default handling instead of the exit dialog.
        isPayRep = false;
        LPResultFragment resultFragment = new LPResultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("payStatus", payStatus);
        resultFragment.setArguments(bundle);
        resultFragment.setClickListener(resultBtnClickListener);
        beginTransaction = getFragmentManager().beginTransaction();

        beginTransaction.replace(ResourceHelper.getId(context, "fragment_lian_pay"), resultFragment);
        beginTransaction.commit();
    }

    // 跳转到支付方式界面
    private void jumpMethodFragment() {
        LPMethodFragment methodFragment = new LPMethodFragment();
        methodFragment.setClickListener(methodBtnClickListener);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // The order fragment is detached and the method fragment is added on top instead of
        // replacing it, so orderFragment must already have been set by jumpOrderFragment. isPayRep
        // keeps its value.
        transaction.detach(orderFragment);
        transaction.add(ResourceHelper.getId(context, "fragment_lian_pay"), methodFragment);

        transaction.commit();
    }

    // 登录界面点击事件
    LPLoginFragment.LPLogBtnClickListener logBtnClickListener = new LPLoginFragment.LPLogBtnClickListener() {

        @Override
        public void onBackClick(boolean isBack) {
            showDialog();
        }

        @Override
        public void onLogin(boolean isLogin, String strError) {
            if (isLogin) {
                //登录成功跳转下单界面
                jumpOrderFragment();
            } else {
                // A failed login stays on the login screen and shows the error with the literal
                // "152" appended.
                ToastUtil.showMessage(context, strError + "152");
            }
        }

    };

    // 下单界面点击事件
    LPOrderFragment.LPPayBtnClickListener payBtnClickListener = new LPOrderFragment.LPPayBtnClickListener() {

        @Override
        public void onBackClick(boolean isBack) {
            showDialog();
        }

        // selectMethodTag is ignored, and every selection opens the same method screen.
        @Override
        public void onSelectMethod(int selectMethodTag) {
            //选择支付方式，打开支付方式选择界面
            jumpMethodFragment();
        }

        @Override
        public void onToPayClick(boolean isPaySuccess, String... param) {
            //正式开始支付流程
            if(isPaySuccess){
                // A false isPaySuccess leaves the order screen open with nothing reported.
                jumpResultFragment(isPaySuccess);
            }
        }

    };

    // 支付方式界面点击事件
    LPMethodFragment.LPMethodBtnClickListener methodBtnClickListener = new LPMethodFragment.LPMethodBtnClickListener() {

        // Both selecting and going back rebuild the order screen. The chosen card travels through
        // UserSession, where the method fragment stores it.
        @Override
        public void onSelectClick(String... param) {
            jumpOrderFragment();

        }

        @Override
        public void onBackClick(boolean isBack) {
            jumpOrderFragment();
        }

    };

    // 结果界面点击事件
    LPResultFragment.LPResultBtnClickListener resultBtnClickListener = new LPResultFragment.LPResultBtnClickListener() {

        @Override
        public void onFinishClick(boolean isSuccess) {
            // Reports RESULT_SUCCESS whatever isSuccess holds. The result screen is only reached
            // after onToPayClick with a true flag.
            LPPayResult payResult = new LPPayResult(LPPayResult.RESULT_SUCCESS, "支付成功");
            if (callback != null) {
                callback.done(payResult);
            }
            finish();
        }
    };



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While isPayRep is true the back key only shows the dialog. Otherwise it goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果登录或下单操作界面则弹出对话框，否则支付结果界面
            if (isPayRep) {
                showDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirming ends the flow through exitPay. Cancelling only closes the dialog and leaves the
     * current screen as it was.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否确认退出?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                exitPay();

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    protected void exitPay() {

        //通知调用方用户已取消支付
        LPPayResult payResult = new LPPayResult(LPPayResult.RESULT_CANCEL, "用户取消");
        if (callback != null) {
            callback.done(payResult);
        }
        finish();
    }

}
