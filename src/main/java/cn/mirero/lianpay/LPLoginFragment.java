/*
 * Collects an account name and a password from a PassGuardEdit, checks them by login type, and
 * runs the login request off the UI thread in LPLoginTask. login() writes loginName, password and
 * loginType to fields that doInBackground reads, so they must be set before execute. On a
 * "99999999" response code the body is parsed into the UserSession singleton. The outcome goes to
 * the LPLogBtnClickListener, which the activity sets before committing the fragment. The back
 * button only forwards onBackClick to that listener.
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
import android.widget.EditText;

import cn.passguard.PassGuardEdit;
import cn.mirero.processor.InputValidator;
import cn.mirero.processor.LoginResult;
import cn.mirero.processor.ResourceHelper;
import cn.mirero.processor.StringHelper;
import cn.mirero.processor.ToastUtil;
import cn.mirero.support.AccountService;
import cn.mirero.support.UserSession;

import java.util.HashMap;
import java.util.Map;

public class LPLoginFragment extends Fragment {

    /**
     * These are compared with the result of InputValidator.getLoginType. Any type other than "1"
     * or "2" falls through to the plain account-name check.
     */
    private final String LoginType_Mobile = "1";
    private final String LoginType_Email = "2";
    private final String LoginType_Nick = "3";

    private LPLogBtnClickListener clickListener;
    private LPFragmentActivity activity;

    private View view;
    private Button logBackBtn;
    private EditText logAccountEdt;
    private PassGuardEdit logPasswordPGE;
    private Button logLoginBtn;

    public void setBtnClickListener(LPLogBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast ties this fragment to LPFragmentActivity as its host.
        activity = (LPFragmentActivity) getActivity();
        int layoutId = ResourceHelper.getLayoutId(activity, "lp_login_fragment");
        view = inflater.inflate(layoutId, container, false);
        if (view != null) {
            initView();
        }
        return view;
    }

    private void initView() {
        // 获取页面控件
        logBackBtn = view.findViewById(ResourceHelper.getId(activity, "btn_login_back"));
        logAccountEdt = view.findViewById(ResourceHelper.getId(activity, "edt_login_account"));
        logPasswordPGE = view.findViewById(ResourceHelper.getId(activity, "pge_login_password"));
        logLoginBtn = view.findViewById(ResourceHelper.getId(activity, "btn_login"));

        //设置页面控件监听
        logLoginBtn.setOnClickListener(logLoginListener);
        logBackBtn.setOnClickListener(logBackListener);

        //设置密码输入规则：至少6位
        InputValidator.setInputPattern(logPasswordPGE, "^.{6,}$");

    }

    View.OnClickListener logBackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //设置点击事件将事件传递给activity执行
            if (clickListener != null) {
                clickListener.onBackClick(true);
            }
        }
    };

    View.OnClickListener logLoginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            login();
        }
    };

    /**
     * 登录接口
     */
    private String loginName;
    private String password;
    private String loginType;
    private LPLoginTask loginTask;
    private ProgressDialog progressDialog;

    private void login() {

        //获取输入控件中的值
        loginName = logAccountEdt.getText().toString().replaceAll(" ", "");
        password = logPasswordPGE.getOutput2();

        //根据输入判断登录类型
        loginType = InputValidator.getLoginType(loginName);

        //根据输入内容判断输入是否为空，格式是否正确，不符合条件的话弹出提示
        if (LoginType_Mobile.equals(loginType)) {
            // Every space has already been removed from loginName, so "ab cd" is checked as "abcd"
            // and input made only of spaces counts as empty.
            if (StringHelper.isEmpty(loginName) || !InputValidator.isMobile(loginName)) {
                ToastUtil.showToast(activity, "请输入正确手机号！");
                return;
            }
        } else if (LoginType_Email.equals(loginType)) {
            if (StringHelper.isEmpty(loginName) || !InputValidator.isEmail(loginName)) {
                ToastUtil.showToast(activity, "请输入正确邮箱地址！");
                return;
            }
        } else {
            if (StringHelper.isEmpty(loginName)) {
                ToastUtil.showToast(activity, "请输入帐号！");
                return;
            }
        }
        // The password is checked only after the account passes, so at most one toast appears per
        // tap.
        if (StringHelper.isEmpty(password)) {
            ToastUtil.showToast(activity, "请输入登录密码！");
            return;
        }

        // The dialog ignores outside touches. Dismissing it any other way, such as with the back
        // key, cancels the running task through the listener below.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("加载");
        progressDialog.setMessage("程序正在加载，请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        if (!progressDialog.isShowing())
            progressDialog.show();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (loginTask != null)
                    loginTask.cancel(true);
            }
        });

        // A new task is created for each attempt, since an AsyncTask instance can run only once.
        loginTask = new LPLoginTask();
        loginTask.execute();
    }

    /**
     * Runs AccountService.login in the background and hands the outcome to clickListener on the UI
     * thread. Its loginResult, exception and strError belong to that one attempt.
     */
    class LPLoginTask extends AsyncTask<String, Void, Boolean> {

        private LoginResult loginResult;
        Exception exception;
        String strError;
        private boolean isLogin;

        @Override
        protected Boolean doInBackground(String... params) {
            // loginName 输入内容
            // password 输入内容
            // loginType 登录类型 （1：手机号  2：Email  3：昵称）
            // isLogin 固传1
            // loginPwdType 固传1
            try {
                // Besides the three input values, the map carries the fixed value "1" for
                // operationType, isLogin and loginPwdType.
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("operationType", "1");
                paramsMap.put("loginType", loginType);
                paramsMap.put("loginName", loginName);
                paramsMap.put("isLogin", "1");
                paramsMap.put("loginPwdType", "1");
                paramsMap.put("loginPwd", password);
                loginResult = AccountService.login(activity, paramsMap);

            } catch (Exception e) {
                e.printStackTrace();
                exception = e;

            }
            // Returns true only when a LoginResult came back. A thrown exception leaves it null,
            // which gives false.
            if (loginResult != null) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // The exception is checked before result, so any request failure shows the network
            // toast and the listener is not called.
            if (exception != null) {
                ToastUtil.showMessage(activity, "网络异常，请重试!");
                return;
            }
            if (result) {
                //网络请求成功
                if ("99999999".equals(loginResult.code)) {
                    //登录成功
                    UserSession userBean = UserSession.getInstance();
                    // On the success code isLogin is whatever parseUserInfo returns. A body it
                    // rejects still gives a failed login, with strError left null.
                    isLogin = userBean.parseUserInfo(loginResult.body);
                } else {
                    isLogin = false;
                    // Any other code passes the server message on as strError.
                    strError = loginResult.message;
                }
                if (clickListener != null) {
                    // 封装数据，回调到页面去
                    clickListener.onLogin(isLogin, strError);
                }

            } else {
                //网络请求失败
                ToastUtil.showMessage(activity, "网络异常，请重试!");
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // Clears the field so the dismiss listener has no task left to cancel. onPostExecute
            // does not run for a cancelled task, so the listener hears nothing.
            loginTask = null;
            super.onCancelled();
        }
    }

    /**
     * Implemented by LPFragmentActivity, which shows the exit dialog on back and opens the order
     * screen on a true onLogin.
     */
    interface LPLogBtnClickListener {
        void onBackClick(boolean isBack);

        void onLogin(boolean isLogin, String strError);
    }

}
