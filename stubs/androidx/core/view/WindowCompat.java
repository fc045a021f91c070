// Stand-in for androidx.core.view.WindowCompat.
package androidx.core.view;

import android.view.Window;

public class WindowCompat {
    private WindowCompat() {}

    /**
     * Calls the API 30 platform method directly; the library also handles older versions.
     */
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
