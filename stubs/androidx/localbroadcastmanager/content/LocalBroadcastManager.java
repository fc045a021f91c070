// Stand-in for androidx.localbroadcastmanager.content.LocalBroadcastManager: an in-process
// broadcast bus, one per application. Broadcasts are delivered on the main thread, after the send
// returns.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;
    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<Object[]> registrations = new ArrayList<>();

    private LocalBroadcastManager(Context appContext) { this.appContext = appContext; }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Replaced, with its registrations lost, when a different application context arrives; the
        // library keeps its first instance for the whole process.
        if (instance == null || instance.appContext != app) instance = new LocalBroadcastManager(app);
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (registrations) { registrations.add(new Object[]{receiver, filter}); }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (registrations) { registrations.removeIf(r -> r[0] == receiver); }
    }

    public boolean sendBroadcast(Intent intent) {
        ArrayList<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (registrations) {
            for (Object[] r : registrations) {
                IntentFilter f = (IntentFilter) r[1];
                if (f.match(intent.getAction(), intent.resolveTypeIfNeeded(appContext.getContentResolver()),
                        intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    targets.add((BroadcastReceiver) r[0]);
                }
            }
        }
        if (targets.isEmpty()) return false;
        mainHandler.post(() -> {
            for (BroadcastReceiver receiver : targets) {
                boolean stillRegistered;
                synchronized (registrations) {
                    stillRegistered = registrations.stream().anyMatch(r -> r[0] == receiver);
                }
                if (stillRegistered) receiver.onReceive(appContext, intent);
            }
        });
        return true;
    }
}
