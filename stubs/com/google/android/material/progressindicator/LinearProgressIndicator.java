/*
 * Stand-in for Material Components' com.google.android.material.progressindicator
 * .LinearProgressIndicator: a horizontal ProgressBar (determinate unless the layout sets
 * android:indeterminate), usable from layout XML. The app attributes indicatorColor and trackColor
 * tint the bar and its track when the app's resources declare them.
 */
package com.google.android.material.progressindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LinearProgressIndicator extends ProgressBar {
    public LinearProgressIndicator(Context context) {
        this(context, null);
    }

    public LinearProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        ColorStateList color;
        if ((color = appColor(attrs, "indicatorColor")) != null) setProgressTintList(color);
        if ((color = appColor(attrs, "trackColor")) != null) setProgressBackgroundTintList(color);
    }

    private ColorStateList appColor(AttributeSet attrs, String name) {
        int id = getResources().getIdentifier(name, "attr", getContext().getPackageName());
        if (attrs == null || id == 0) return null;
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{id});
        ColorStateList color = a.getColorStateList(0);
        a.recycle();
        return color;
    }
}
