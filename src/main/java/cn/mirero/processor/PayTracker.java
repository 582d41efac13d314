/*
 * Keeps string choices in one private preferences file that all callers share. track writes a key
 * through apply without waiting for the disk, trackEvent logs the key's current value, and reset
 * empties the whole file.
 */
package cn.mirero.processor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records the user's choices in the library's SharedPreferences and reports them to the log.
 */
public final class PayTracker {
    private static final String PREFS = "lianpay_tracker";

    private PayTracker() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void track(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void trackEvent(Context context, String key) {
        // A key that was never tracked, or was cleared by reset, logs as "key=" with an empty
        // value.
        LogHelper.debug(key + "=" + prefs(context).getString(key, ""));
    }

    public static void reset(Context context) {
        prefs(context).edit().clear().apply();
    }
}
