/*
 * Sorts a login account into a type code, checks mobile and email shapes with patterns compiled
 * once at class load, passes an input pattern to the secure password field, and decides whether a
 * payment goes to an outside app through an implicit Intent. Every member is static, and none
 * keeps mutable state.
 */
package cn.mirero.processor;

import android.app.Activity;
import android.content.Intent;

import java.util.regex.Pattern;

import cn.passguard.PassGuardEdit;

/**
 * Login input rules, and the decision to hand a payment to the outside payment app.
 */
public final class InputValidator {
    /** The Intent action the outside payment app answers to. */
    public static final String ACTION_PAY = "cn.mirero.lianpay.action.PAY";
    /** The extra under which the serial number is handed on. */
    public static final String EXTRA_SERIAL_NUMBER = "serialNumber";

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /**
     * "zhang@example" fails because the domain needs at least one dot-separated label after its
     * first part.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private InputValidator() {
    }

    /**
     * "1" (mobile) for an account of digits only, "2" (email) for one with "@", "3" (nickname)
     * otherwise, "" included.
     */
    public static String getLoginType(String account) {
        // This test runs before any mobile rule, so every all-digit account is type 1 even when
        // isMobile would refuse it. "138a" becomes a nickname, and a null account throws.
        if (account.matches("\\d+")) {
            return "1";
        }
        if (account.contains("@")) {
            return "2";
        }
        return "3";
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobile(String mobile) {
        return MOBILE.matcher(mobile).matches();
    }

    public static boolean isEmail(String email) {
        return EMAIL.matcher(email).matches();
    }

    /** Input that does not match regex reads as empty from the field. */
    public static void setInputPattern(PassGuardEdit edit, String regex) {
        edit.setPattern(regex);
    }

    /**
     * A serial number that carries a journal number ("journalno=...") is handed to the outside
     * payment app as request 100, and null is returned so the activity waits for its result. When
     * no installed app takes it, nothing starts and the message says so. Any other serial number
     * stays here: null.
     */
    public static String checkLianPay(Activity activity, String serialNumber) {
        // This is a plain substring test, so the marker counts anywhere in the serial number.
        if (!serialNumber.contains("journalno=")) {
            return null;
        }
        Intent intent = new Intent(ACTION_PAY);
        intent.putExtra(EXTRA_SERIAL_NUMBER, serialNumber);
        // Without this check, startActivityForResult would throw ActivityNotFoundException when
        // nothing answers the action.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return "未安装支付应用，无法完成支付";
        }
        activity.startActivityForResult(intent, 100);
        return null;
    }
}
