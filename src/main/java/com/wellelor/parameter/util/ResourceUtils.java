/*
 * Looks up resource ids by name at run time through Resources.getIdentifier. Each method fixes one
 * resource type and searches only this application's package. A name that matches nothing yields
 * 0, so callers should check for 0 before passing the result to any resource call.
 */
package com.wellelor.parameter.util;

import android.content.Context;

/**
 * 功能描述：根据名称获取对应资源id
 */
public class ResourceUtils {
    /**
     * resBaseString is the bare entry name; for example "title" here finds the id of the color
     * resource declared as title.
     */
    public static int getColorId(Context context, String resBaseString) {
        return context.getResources().getIdentifier(resBaseString, "color",
                context.getPackageName());
    }

    /**
     * Returns the id of the dimen resource, not its size; the value still has to be read through
     * Resources.
     */
    public static int getDimens(Context context, String resBaseString) {
        return context.getResources().getIdentifier(resBaseString, "dimen",
                context.getPackageName());
    }

    public static int getDrawableId(Context context, String resBaseString) {
        return context.getResources().getIdentifier(resBaseString, "drawable",
                context.getPackageName());
    }

    public static int getId(Context context, String resBaseString) {
        return context.getResources().getIdentifier(resBaseString, "id",
                context.getPackageName());
    }

    public static int getLayoutId(Context context, String resBaseString) {
        return context.getResources().getIdentifier(resBaseString, "layout",
                context.getPackageName());
    }

    public static int getStringId(Context context, String resBaseString) {
        return context.getResources().getIdentifier(resBaseString, "string",
                context.getPackageName());
    }

    public static int getStyleId(Context context, String resBaseString) {
        return context.getResources().getIdentifier(resBaseString, "style",
                context.getPackageName());
    }

}
