/*
 * Stand-in for the secure password field of an outside SDK that can't be had here. It is a plain
 * EditText: getOutput2() gives what was typed when it matches the pattern it was given, else "".
 */
package cn.passguard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PassGuardEdit extends EditText {
    private String pattern;

    public PassGuardEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getOutput2() {
        String text = getText().toString();
        return pattern == null || text.matches(pattern) ? text : "";
    }
}
