// Stand-in for androidx.appcompat.app.AppCompatDialog: a platform Dialog (so Robolectric's
// ShadowDialog sees it) without a window title.
package androidx.appcompat.app;

import android.content.Context;
import android.view.Window;

public class AppCompatDialog extends android.app.Dialog {
    public AppCompatDialog(Context context) { this(context, 0); }

    public AppCompatDialog(Context context, int theme) {
        super(context, theme);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public boolean supportRequestWindowFeature(int featureId) { return requestWindowFeature(featureId); }
}
