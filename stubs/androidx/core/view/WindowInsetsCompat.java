// Stand-in for androidx.core.view.WindowInsetsCompat over the platform WindowInsets (API 30+ types,
// whose bit values the compat Type masks share).
package androidx.core.view;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.graphics.Insets;

public class WindowInsetsCompat {
    private final WindowInsets insets;

    private WindowInsetsCompat(WindowInsets insets) { this.insets = insets; }

    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets) { return new WindowInsetsCompat(insets); }

    /**
     * The view is ignored here, while the library uses it to copy the view's root insets into the
     * result.
     */
    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets, View view) { return new WindowInsetsCompat(insets); }

    public WindowInsets toWindowInsets() { return insets; }

    public Insets getInsets(int typeMask) {
        return insets == null ? Insets.NONE : Insets.toCompatInsets(insets.getInsets(typeMask));
    }

    public static final class Type {
        private Type() {}

        public static int statusBars() { return WindowInsets.Type.statusBars(); }

        public static int navigationBars() { return WindowInsets.Type.navigationBars(); }

        public static int systemBars() { return WindowInsets.Type.systemBars(); }

        public static int ime() { return WindowInsets.Type.ime(); }
    }
}
