/*
 * Stand-in for Lottie's com.airbnb.lottie.LottieAnimationView: a plain ImageView (no animation is
 * decoded or played; android:src, if a layout sets one, is shown still).
 */
package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {
    public LottieAnimationView(Context context) {
        this(context, null);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
