// Stand-in for androidx.core.app.NotificationCompat: a Builder that collects the values and builds a
// platform Notification (with the channel id on API 26+), plus BigTextStyle. The code sets some
// Builder fields directly by short name: u (the Notification holding the small icon), e and f
// (title and text), g (content intent), j (priority), n (category), p (color), q (visibility),
// s (foreground service behaviour); and calls a(icon, title, intent) = addAction,
// d(flag, on) = setFlag, static c(CharSequence) = limitCharSequenceLength.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

public class NotificationCompat {
    public static final int PRIORITY_MAX = 2;
    public static final String CATEGORY_ALARM = "alarm";
    public static final int VISIBILITY_PUBLIC = 1;

    /** A style applied to the platform builder. */
    public abstract static class Style {
        abstract Notification.Style toPlatform();
    }

    public static class BigTextStyle extends Style {
        private CharSequence bigText;

        public BigTextStyle() {}

        public BigTextStyle bigText(CharSequence text) { bigText = Builder.c(text); return this; }

        @Override
        Notification.Style toPlatform() { return new Notification.BigTextStyle().bigText(bigText); }
    }

    public static class Builder {
        private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

        private final Context context;
        private final String channelId;
        private final ArrayList<Notification.Action> actions = new ArrayList<>();
        /** Holds the small icon, sound, vibration and flags. */
        public Notification u = new Notification();
        /** Content title. */
        public CharSequence e;
        /** Content text. */
        public CharSequence f;
        /** Content intent. */
        public PendingIntent g;
        /** Priority. */
        public int j;
        /** Category. */
        public String n;
        /** Color. */
        public int p;
        /** Visibility. */
        public int q;
        /** Foreground service behaviour. */
        public int s;
        private Style style;

        public Builder(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
            u.when = System.currentTimeMillis();
        }

        public static CharSequence c(CharSequence cs) {
            if (cs != null && cs.length() > MAX_CHARSEQUENCE_LENGTH) return cs.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
            return cs;
        }

        public Builder setSmallIcon(int icon) { u.icon = icon; return this; }

        public Builder setColor(int color) { p = color; return this; }

        public Builder setContentTitle(CharSequence title) { e = c(title); return this; }

        public Builder setContentText(CharSequence text) { f = c(text); return this; }

        public Builder setContentIntent(PendingIntent intent) { g = intent; return this; }

        public Builder setStyle(Style style) { this.style = style; return this; }

        public Builder setAutoCancel(boolean autoCancel) { d(Notification.FLAG_AUTO_CANCEL, autoCancel); return this; }

        public Builder setPriority(int priority) { j = priority; return this; }

        public Builder setCategory(String category) { n = category; return this; }

        public Builder setVisibility(int visibility) { q = visibility; return this; }

        public Builder setVibrate(long[] pattern) { u.vibrate = pattern; return this; }

        public Builder setSound(Uri sound) { u.sound = sound; return this; }

        public void a(int icon, CharSequence title, PendingIntent intent) {
            actions.add(new Notification.Action.Builder(null, c(title), intent).build());
        }

        public void d(int flag, boolean on) {
            if (on) u.flags |= flag;
            else u.flags &= ~flag;
        }

        @SuppressWarnings("deprecation")
        public Notification build() {
            Notification.Builder nb = new Notification.Builder(context, channelId)
                    .setWhen(u.when)
                    .setContentTitle(e)
                    .setContentText(f)
                    .setContentIntent(g)
                    .setPriority(j)
                    .setCategory(n)
                    .setColor(p)
                    .setVisibility(q)
                    .setVibrate(u.vibrate)
                    .setSound(u.sound)
                    .setForegroundServiceBehavior(s);
            if (u.icon != 0) nb.setSmallIcon(u.icon);
            for (Notification.Action a : actions) nb.addAction(a);
            if (style != null) nb.setStyle(style.toPlatform());
            Notification notification = nb.build();
            notification.flags |= u.flags;
            return notification;
        }
    }
}
