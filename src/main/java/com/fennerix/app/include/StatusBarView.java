/*
 * A spacer view whose measured height equals the top system window inset, so layouts can place
 * content below the status bar. The inset is captured in onApplyWindowInsets and used in
 * onMeasure; until insets arrive, the height is 0.
 */
package com.fennerix.app.include;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

/**
 * A View whose height follows the top system window inset.
 */
public class StatusBarView extends View {

    public int statusBarHeight;

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout-fullscreen flag lets the window lay out under the status bar, so this view
        // receives a nonzero top inset.
        setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        statusBarHeight = insets.getSystemWindowInsetTop();
        // Returning consumed insets stops later views in the dispatch from applying them again.
        return insets.consumeSystemWindowInsets();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, statusBarHeight);
    }
}
