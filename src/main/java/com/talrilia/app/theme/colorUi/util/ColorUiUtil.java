/*
 * Reads the theme's primary text colour once, then walks the view tree depth first and sets that
 * colour on every TextView. Buttons and edit fields are included, since they extend TextView.
 * Views that are neither a TextView nor a ViewGroup are left as they are.
 */
package com.talrilia.app.theme.colorUi.util;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ColorUiUtil {

    /**
     * Gives every text of the view the theme's primary text colour.
     */
    public static void changeTheme(View rootView, Resources.Theme theme) {
        TypedArray a = theme.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        // Opaque black, 0xff000000, is used when the theme does not define the attribute.
        int color = a.getColor(0, 0xff000000);
        // recycle hands the array back for reuse, so it is read before this call and never after
        // it.
        a.recycle();
        applyTextColor(rootView, color);
    }

    private static void applyTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTextColor(group.getChildAt(i), color);
            }
        }
    }
}
