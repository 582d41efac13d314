/*
 * Sends one blocking HTTP POST to the address in a string resource, with the params map written as
 * a UTF-8 JSON body. It then hands the JSON reply to ResponseParser, which turns it into a
 * LoginResult. Any network, status or parse failure leaves the method as an exception.
 */
package cn.mirero.support;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import cn.mirero.lianpay.R;
import cn.mirero.processor.JsonUtils;
import cn.mirero.processor.LoginResult;

/**
 * The wallet server client. The server's address is the string resource lp_server_url.
 */
public final class AccountService {
    private AccountService() {
    }

    /**
     * Posts the map as JSON and parses the answer. A connection failure or an unreadable answer
     * throws.
     */
    public static LoginResult login(Context context, Map<String, Object> params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(context.getString(R.string.lp_server_url)).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(JsonUtils.toJson(params).getBytes("UTF-8"));
            out.close();
            // An HTTP error status of 400 or above makes getInputStream throw, so only a
            // successful answer reaches the parser.
            InputStream in = conn.getInputStream();
            // The \A delimiter makes next() return the whole stream as one token; an empty body
            // throws NoSuchElementException.
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            return ResponseParser.parseResponseWithBody(new JSONObject(text));
        } finally {
            conn.disconnect();
        }
    }
}
