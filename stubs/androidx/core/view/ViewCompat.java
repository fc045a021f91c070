// Stand-in for androidx.core.view.ViewCompat: inset listener helpers over the platform View. Short
// names the code calls: i0(View, listener) = setOnApplyWindowInsetsListener, T(View) = requestApplyInsets.
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    protected ViewCompat() {}

    public static void i0(View view, OnApplyWindowInsetsListener listener) { setOnApplyWindowInsetsListener(view, listener); }

    public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        if (listener == null) { view.setOnApplyWindowInsetsListener(null); return; }
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            WindowInsetsCompat result = listener.onApplyWindowInsets(v, WindowInsetsCompat.toWindowInsetsCompat(insets, v));
            return result != null ? result.toWindowInsets() : insets;
        });
    }

    public static void T(View view) { requestApplyInsets(view); }

    public static void requestApplyInsets(View view) { view.requestApplyInsets(); }
}
