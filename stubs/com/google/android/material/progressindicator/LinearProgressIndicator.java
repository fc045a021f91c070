/*
 * Stand-in for Material Components' com.google.android.material.progressindicator
 * .LinearProgressIndicator: a horizontal ProgressBar (determinate unless the layout sets
 * android:indeterminate), usable from layout XML.
 */
package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LinearProgressIndicator extends ProgressBar {
    public LinearProgressIndicator(Context context) {
        this(context, null);
    }

    public LinearProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
