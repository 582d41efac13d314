/*
 * Stand-in for the wallet server, which can't be had here: a small HTTP server on loopback that
 * answers AccountService's login and pay requests from the accounts in stubs/server/accounts.json,
 * in the {"head":{"respCode","respCodeMemo"},"body":{...}} shape ResponseParser reads.
 * Tests start it on the port of the lp_server_url string resource.
 */
package walletserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class WalletServer {
    private static final String OK = "99999999";

    private WalletServer() {
    }

    public static HttpServer start(int port) throws IOException, JSONException {
        JSONArray accounts = new JSONArray(new String(
                Files.readAllBytes(Paths.get("stubs/server/accounts.json")), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String answer;
            try {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer = request.has("s_zpk_pin") ? pay(accounts, request) : login(accounts, request);
            } catch (JSONException e) {
                answer = reply("10000", "请求格式错误", null);
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** loginType 1 finds the account by mobile number, 2 by email, anything else by nickname. */
    private static String login(JSONArray accounts, JSONObject request) throws JSONException {
        String type = request.optString("loginType");
        String field = "1".equals(type) ? "mobileNo" : "2".equals(type) ? "email" : "nickName";
        JSONObject account = find(accounts, field, request.optString("loginName"));
        if (account == null) {
            return reply("20001", "账户不存在", null);
        }
        if (!account.getString("loginPwd").equals(request.optString("loginPwd"))) {
            return reply("20002", "登录密码错误", null);
        }
        JSONObject userInfo = new JSONObject();
        for (String key : new String[]{"mobileNo", "realName", "realNameLevel", "userNo"}) {
            userInfo.put(key, account.getString(key));
        }
        JSONObject body = new JSONObject().put("userInfo", userInfo).put("cardInfos", account.getJSONArray("cardInfos"));
        return reply(OK, "登录成功", body);
    }

    /** The account by mobile number, its pay password, one of its cards by protocol number, and an amount above 0. */
    private static String pay(JSONArray accounts, JSONObject request) throws JSONException {
        JSONObject account = find(accounts, "mobileNo", request.optString("s_login_name"));
        if (account == null) {
            return reply("20001", "账户不存在", null);
        }
        if (!account.getString("payPwd").equals(request.optString("s_zpk_pin"))) {
            return reply("20003", "支付密码错误", null);
        }
        if (find(account.getJSONArray("cardInfos"), "protocolNo", request.optString("s_cobank_code")) == null) {
            return reply("20004", "银行卡不可用", null);
        }
        double amount;
        try {
            amount = Double.parseDouble(request.optString("s_amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!(amount > 0)) {
            return reply("20005", "支付金额不合法", null);
        }
        return reply(OK, "支付成功", null);
    }

    private static JSONObject find(JSONArray list, String field, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(field).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static String reply(String code, String memo, JSONObject body) {
        try {
            return new JSONObject()
                    .put("head", new JSONObject().put("respCode", code).put("respCodeMemo", memo))
                    .put("body", body).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
