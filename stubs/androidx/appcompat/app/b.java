// Stand-in for the library's compat helper reached as androidx.appcompat.app.b: s(Context, Intent)
// starts a foreground service (Context.startForegroundService, API 26+) or a plain service before.
package androidx.appcompat.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class b {
    private b() {}

    public static void s(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 26) context.startForegroundService(intent);
        else context.startService(intent);
    }
}
