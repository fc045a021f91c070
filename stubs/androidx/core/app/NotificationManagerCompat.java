// Stand-in for androidx.core.app.NotificationManagerCompat over the platform NotificationManager.
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerCompat {
    private final NotificationManager manager;

    /**
     * Public here, whereas the library's constructor is private and reached only through from().
     */
    public NotificationManagerCompat(Context context) {
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context) { return new NotificationManagerCompat(context); }

    public boolean areNotificationsEnabled() { return manager.areNotificationsEnabled(); }

    public void notify(int id, Notification notification) { manager.notify(null, id, notification); }

    public void cancel(int id) { manager.cancel(id); }
}
