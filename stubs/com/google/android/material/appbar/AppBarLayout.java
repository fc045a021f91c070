/*
 * Stand-in for Material Components' com.google.android.material.appbar.AppBarLayout: a vertical
 * LinearLayout that stacks the bars a layout puts in it (no scroll behaviour).
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {
    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
