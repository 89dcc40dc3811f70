package com.cymelio.fitdataview;

import android.content.Context;

/**
 * Looks resources up by name in the application's package, so that the chart views can be built
 * without compile-time ids.
 */
public class ResourceHelper {

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutID(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewID(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableID(Context context, String name) {
        return getId(context, name, "drawable");
    }

    /** The colour value (not its id) of the colour resource with this name. */
    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getId(context, name, "color"));
    }
}
