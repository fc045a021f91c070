/*
 * Keeps a view's padding equal to a fixed base plus the insets from
 * windowInsetsCompat.getInsets(143), recomputed on every inset dispatch.
 */
package com.fennerix.app.activity;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;


public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {
    /**
     * The four base values are fixed at construction and used as pixel padding.
     */
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        Insets insets = windowInsetsCompat.getInsets(143);
        // The insets are added to the stored base, not to the view's current padding, so repeated
        // passes do not grow. A base top of 16 with an inset of 24 gives 40 every time, not 64 on
        // the second pass.
        view.setPadding(left + insets.a, top + insets.b, right + insets.c, bottom + insets.d);
        return windowInsetsCompat;
    }

    public InsetsPaddingListener(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
