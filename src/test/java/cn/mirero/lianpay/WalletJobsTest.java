/*
 * Drives the payment library end to end under Robolectric. Each test starts a payment from a plain
 * host activity, builds LPFragmentActivity from the Intent that host started, and works its
 * screens by typing into fields, clicking views and idling the main looper. A local WalletServer
 * listens on the port of lp_server_url during every test. Outcomes reach the results list through
 * the callback given to pay, and controller keeps the latest screen so a test can destroy it.
 * Background requests are waited for through their progress dialog.
 */
package cn.mirero.lianpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import cn.mirero.processor.InputValidator;
import cn.mirero.support.PayParams;
import cn.mirero.support.UserSession;
import walletserver.WalletServer;

/**
 * The library's jobs as a merchant app and its user run them: LPPayApi.pay from a host activity,
 * then the screens of LPFragmentActivity against the wallet server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    /**
     * A complete merchant request. s_amount 1250 shows as 12.5 on the order screen, the goods name
     * shows as the title, and the serial number has no journalno=, so the payment stays in the
     * library's own screens.
     */
    static final String PARAMS = "s_mer_no=M100001&s_goods_id=G01&s_goods_name=测试商品&s_mer_order_no=O20261215001"
            + "&s_amount=1250&s_mer_order_date=20261215&s_char_set=UTF-8&s_period=1&s_period_unit=D"
            + "&s_callback_url=http://merchant.example/cb&s_notify_url=http://merchant.example/notify"
            + "&s_serial_number=SN20261215001";

    /**
     * Every outcome reported through the pay callback; assertResult expects exactly one.
     */
    private final List<LPPayResult> results = new ArrayList<>();
    private HttpServer server;
    /**
     * Replaced on every pay call, so destroy only reaches the most recent screen.
     */
    private ActivityController<LPFragmentActivity> controller;

    @Before
    public void startServer() throws Exception {
        // Only the port of the configured URL is used, and WalletServer binds loopback, so the
        // resource must point at the local host for requests to arrive.
        String url = RuntimeEnvironment.getApplication().getString(R.string.lp_server_url);
        server = WalletServer.start(URI.create(url).getPort());
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    private LPFragmentActivity pay(String paramStr) {
        // A bare activity plays the merchant app. Robolectric records the Intent it starts instead
        // of launching anything.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LPPayApi.getInstance(host).pay(paramStr, results::add);
        // The library screen is built from the recorded Intent, so it gets whatever extras pay put
        // on it.
        controller = Robolectric.buildActivity(LPFragmentActivity.class, shadowOf(host).getNextStartedActivity());
        // setup runs create, start and resume, so bad params have already finished the activity
        // when it returns.
        return controller.setup().get();
    }

    private static void idle() {
        // Runs everything queued on the main looper, so posted work such as a screen change after
        // a click is done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen's background request: its progress dialog goes when the answer is in. */
    private static void awaitRequest() throws InterruptedException {
        // This relies on the preceding click having shown a progress dialog, because the latest
        // dialog is the one that is watched.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls every 10 ms for at most 1000 rounds, about 10 seconds. Each round idles the looper
        // so the result posted from the background can dismiss the dialog.
        for (int i = 0; i < 1000 && progress.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        // One last idle runs work posted along with the dismissal, such as the next screen.
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setText replaces the field's text, so "" clears it; the secure password field is an EditText
     * too.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        // The listener runs at once; the idle lets its posted follow-up work finish.
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Every call makes a new host and a new screen, then submits the login form.
     */
    private LPFragmentActivity login(String account, String password) throws InterruptedException {
        LPFragmentActivity activity = pay(PARAMS);
        type(activity, R.id.edt_login_account, account);
        type(activity, R.id.pge_login_password, password);
        click(activity, R.id.btn_login);
        awaitRequest();
        return activity;
    }

    /**
     * Logs in with an account the local server accepts, then submits the pay password and waits
     * for the second request.
     */
    private LPFragmentActivity loginAndPay(String payPassword) throws InterruptedException {
        LPFragmentActivity activity = login("13800138000", "abc123");
        type(activity, R.id.edt_passguard_pay_password, payPassword);
        click(activity, R.id.btn_order_pay);
        awaitRequest();
        return activity;
    }

    private void assertResult(int code, String message) {
        // A second report for the same payment would fail here.
        assertEquals(1, results.size());
        assertEquals(code, results.get(0).getResult());
        assertEquals(message, results.get(0).getErrMsg());
    }

    @Test
    public void startShowsLoginOrRefusesBadParams() {
        LPFragmentActivity activity = pay(PARAMS);
        // Finding the login button shows that the first screen is the login form.
        assertNotNull(activity.findViewById(R.id.btn_login));
        assertFalse(activity.isFinishing());

        // Two kinds of bad input, a required field left out and a malformed string. Both finish
        // the screen at once with PARAMS_VIOLATIONS.
        for (String bad : new String[]{PARAMS.replace("&s_goods_name=测试商品", ""), "s_mer_no=[M1"}) {
            results.clear();
            assertTrue(pay(bad).isFinishing());
            assertResult(LPPayResult.PARAMS_VIOLATIONS, "参数不合法");
        }
        results.clear();
        // A null parameter string gets its own code, PARAMS_NULL, not the violations code.
        assertTrue(pay(null).isFinishing());
        assertResult(LPPayResult.PARAMS_NULL, "支付请求参数为空");
    }

    @Test
    public void handOffToPaymentAppMapsItsAnswer() {
        // Only the serial number changes, to one carrying journalno=, which routes the payment to
        // the outside app.
        String params = PARAMS.replace("s_serial_number=SN20261215001", "s_serial_number=journalno=J42");
        LPFragmentActivity activity = pay(params);
        // No app answers ACTION_PAY yet, so checkLianPay's message comes back with SERVER_CODE and
        // the screen finishes.
        assertTrue(activity.isFinishing());
        assertEquals(LPPayResult.SERVER_CODE, results.get(0).getResult());
        assertEquals("未安装支付应用，无法完成支付", results.get(0).getErrMsg());

        ComponentName app = new ComponentName("com.example.payapp", "com.example.payapp.PayActivity");
        IntentFilter filter = new IntentFilter(InputValidator.ACTION_PAY);
        // Implicit Intents resolve only to filters with the default category, so without it
        // resolveActivity would still find nothing.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(app);
        packageManager.addIntentFilterForActivity(app, filter);
        // Each pair is the result_code the app hands back and the code the library must report for
        // it.
        int[][] answers = {{0, LPPayResult.RESULT_CANCEL}, {99999999, LPPayResult.RESULT_SUCCESS}, {7, LPPayResult.RESULT_FAIL}};
        for (int[] answer : answers) {
            results.clear();
            activity = pay(params);
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(100, request.requestCode);
            assertEquals("journalno=J42", request.intent.getStringExtra(InputValidator.EXTRA_SERIAL_NUMBER));
            // After the hand-off, the screen waits for the app's answer instead of finishing.
            assertFalse(activity.isFinishing());
            // Delivers RESULT_OK with a result_code extra to the screen's onActivityResult, which
            // reports the outcome and finishes the screen.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("result_code", answer[0]));
            assertTrue(activity.isFinishing());
            assertEquals(answer[1], results.get(0).getResult());
            // Only the message's prefix is fixed by this test.
            assertTrue(results.get(0).getErrMsg().startsWith("30000"));
        }
    }

    @Test
    public void loginWithMobileEmailOrNicknameShowsOrder() throws Exception {
        // The three account shapes that getLoginType tells apart; the test expects all of them to
        // reach the same user.
        for (String account : new String[]{"13800138000", "zhang@example.com", "zhangsan"}) {
            LPFragmentActivity activity = login(account, "abc123");
            assertEquals("13800138000", text(activity, R.id.tv_order_account));
            assertEquals("13800138000", UserSession.getInstance().getMobileNo());
            // Destroying each screen before the next login clears the shared UserSession.
            controller.destroy();
        }
    }

    @Test
    public void loginInputChecksShowToasts() {
        LPFragmentActivity activity = pay(PARAMS);
        // Each row holds an account, a password and the expected toast. The short "abc12" gets the
        // same toast as an empty password.
        String[][] cases = {{"1380013800", "abc123", "请输入正确手机号！"}, {"zhang@example", "abc123", "请输入正确邮箱地址！"},
                {"", "abc123", "请输入帐号！"}, {"zhangsan", "", "请输入登录密码！"}, {"zhangsan", "abc12", "请输入登录密码！"}};
        for (String[] c : cases) {
            type(activity, R.id.edt_login_account, c[0]);
            type(activity, R.id.pge_login_password, c[1]);
            click(activity, R.id.btn_login);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // A request would show a progress dialog, so no dialog at all means none of these inputs
        // reached the server.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusedLoginShowsServerMemoOrNetworkError() throws Exception {
        LPFragmentActivity activity = login("13800138000", "wrong-password");
        // The toast begins with the memo the local server sends for a wrong login password.
        assertEquals("登录密码错误152", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.findViewById(R.id.btn_login));

        // With the server stopped, the connection fails and the screen shows its network error
        // while keeping the login form.
        server.stop(0);
        click(activity, R.id.btn_login);
        awaitRequest();
        assertEquals("网络异常，请重试!", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.findViewById(R.id.btn_login));
    }

    @Test
    public void orderShowsGoodsAmountMobileAndCard() throws Exception {
        LPFragmentActivity activity = login("13800138000", "abc123");
        assertEquals("测试商品", text(activity, R.id.tv_goods_title));
        // 1250 in s_amount is shown as 12.5 with the currency sign.
        assertEquals("12.5元", text(activity, R.id.tv_order_sum));
        // The first card is chosen by default and shown with the last four digits of its number.
        assertEquals("招商银行(1234)", text(activity, R.id.tv_order_payment_method));
    }

    @Test
    public void chooseSecondCard() throws Exception {
        LPFragmentActivity activity = login("13800138000", "abc123");
        click(activity, R.id.rl_order_payment_method);
        ListView list = activity.findViewById(R.id.lv_method_list);
        // Each row's first child holds the bank name and the full card number.
        assertEquals("工商银行 6222020200005678",
                ((TextView) ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(0)).getText().toString());
        // Position 1 is the second card. Choosing it closes the list, shows its last four digits
        // and stores its code under pay_method.
        list.performItemClick(null, 1, 1);
        idle();
        assertNull(activity.findViewById(R.id.lv_method_list));
        assertEquals("工商银行(5678)", text(activity, R.id.tv_order_payment_method));
        // Read straight from the preferences file that PayTracker writes.
        assertEquals("ICBC", activity.getSharedPreferences("lianpay_tracker", 0).getString("pay_method", null));

        // Opening the list again and leaving by its back button keeps the earlier choice.
        click(activity, R.id.rl_order_payment_method);
        click(activity, R.id.btn_method_back);
        assertEquals("工商银行(5678)", text(activity, R.id.tv_order_payment_method));
    }

    @Test
    public void payThenFinishReportsSuccess() throws Exception {
        LPFragmentActivity activity = loginAndPay("654321");
        // The result screen shows success, but the callback fires only when the user leaves that
        // screen.
        assertEquals("支付成功", text(activity, R.id.tv_result_info));
        assertTrue(results.isEmpty());

        click(activity, R.id.btn_result_back);
        assertResult(LPPayResult.RESULT_SUCCESS, "支付成功");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPaymentStaysOnOrder() throws Exception {
        // The test expects a wrong pay password to show the server's memo and keep the order
        // screen, with no result screen.
        LPFragmentActivity activity = loginAndPay("000000");
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.findViewById(R.id.btn_order_pay));
        assertNull(activity.findViewById(R.id.tv_result_info));
    }

    @Test
    public void cancelAsksFirst() throws Exception {
        LPFragmentActivity activity = login("13800138000", "abc123");
        // Cancelling asks for confirmation first; the negative button keeps the screen and reports
        // nothing.
        click(activity, R.id.btn_order_back);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否确认退出?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertTrue(results.isEmpty());

        activity = pay(PARAMS);
        // The back key on the login screen raises the same dialog; both down and up are sent, as a
        // real key press does.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        // Confirming finishes the screen and reports RESULT_CANCEL exactly once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertResult(LPPayResult.RESULT_CANCEL, "用户取消");
    }

    @Test
    public void optionsMenuInflates() {
        LPFragmentActivity activity = pay(PARAMS);
        // RoboMenu lets the options menu inflate without a window.
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("设置", menu.findItem(R.id.action_settings).getTitle().toString());
    }

    @Test
    public void destroyClearsSessionParamsAndTracker() throws Exception {
        LPFragmentActivity activity = login("13800138000", "abc123");
        // Choosing a card first gives the tracker a value that destroy must clear.
        click(activity, R.id.rl_order_payment_method);
        ((ListView) activity.findViewById(R.id.lv_method_list)).performItemClick(null, 1, 1);
        idle();
        // Destroying the screen ends the payment, which empties the session, the merchant params
        // and the tracker preferences.
        controller.destroy();

        assertNull(UserSession.getInstance().getMobileNo());
        assertNull(UserSession.getInstance().getCard());
        assertNull(PayParams.getInstance(activity).getGoodsName());
        assertNull(activity.getSharedPreferences("lianpay_tracker", 0).getString("pay_method", null));
    }
}
