package com.wellelor.lib.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class MethodsUtils {
    /**
     * Gives the view the shape drawable drawableId as its background, its corners rounded by the
     * dimension radiusId.
     */
    public static void setViewCornerForRes(Context context, View view, int drawableId, int radiusId) {
        GradientDrawable background = (GradientDrawable) context.getResources().getDrawable(drawableId).mutate();
        background.setCornerRadius(context.getResources().getDimension(radiusId));
        view.setBackground(background);
    }
}
