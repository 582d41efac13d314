/*
 * Holds a server answer in public mutable fields. The constructor sets only code and message, so
 * body stays null until a caller assigns it. isEmpty is a static array test that does not touch
 * these fields.
 */
package cn.mirero.processor;

import org.json.JSONObject;

/**
 * The wallet server's answer: the head's code and message, and the body as sent (may be null).
 */
public class LoginResult {
    public String code;
    public String message;
    public JSONObject body;

    public LoginResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * True for a null or empty array.
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
