/*
 * Sends every message to the debug log under one fixed tag; String.valueOf turns a null message
 * into the text "null".
 */
package cn.mirero.processor;

import android.util.Log;

/**
 * Writes the library's messages to the Android log under one tag.
 */
public final class LogHelper {
    private static final String TAG = "LianPay";

    private LogHelper() {
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logValue(String value) {
        debug(value);
    }
}
