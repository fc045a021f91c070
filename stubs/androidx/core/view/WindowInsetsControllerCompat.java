// Stand-in for androidx.core.view.WindowInsetsControllerCompat over the platform
// WindowInsetsController.
package androidx.core.view;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowInsetsControllerCompat {
    private final Window window;

    /**
     * The view is ignored and API 30 is needed; the library also supports older versions.
     */
    public WindowInsetsControllerCompat(Window window, View view) { this.window = window; }

    public void setAppearanceLightStatusBars(boolean isLight) {
        WindowInsetsController controller = window.getInsetsController();
        if (controller == null) return;
        int flag = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
        controller.setSystemBarsAppearance(isLight ? flag : 0, flag);
    }
}
