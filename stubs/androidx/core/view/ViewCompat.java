// Stand-in for androidx.core.view.ViewCompat: inset listener helpers over the platform View.
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    protected ViewCompat() {}

    public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        if (listener == null) { view.setOnApplyWindowInsetsListener(null); return; }
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            WindowInsetsCompat result = listener.onApplyWindowInsets(v, WindowInsetsCompat.toWindowInsetsCompat(insets, v));
            return result != null ? result.toWindowInsets() : insets;
        });
    }

    public static void requestApplyInsets(View view) { view.requestApplyInsets(); }
}
