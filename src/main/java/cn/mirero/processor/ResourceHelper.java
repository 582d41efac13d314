/*
 * Looks up layout and view ids by resource name and type in the running app's package at run time.
 */
package cn.mirero.processor;

import android.content.Context;

/**
 * Finds the library's resources by name inside the app that ships it, whose R ids differ from the
 * library's own.
 */
public final class ResourceHelper {
    private ResourceHelper() {
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists, so callers get 0
        // instead of an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
