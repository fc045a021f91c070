package com.fennerix.app;

import android.app.Activity;
import android.app.Application;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;

import com.fennerix.app.include.AppConstant;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import server.LocalApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric, as a device and a person would do it: runs the local server, installs what the
 * platform lacks, launches activities that the app starts, shows each screen (name, visible texts, a PNG under
 * target/screens) and passes on taps, typing, back presses and activity results. Used by the start and the tests.
 */
public class Host {

    public final LocalApiServer server;
    public final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    public final List<Intent> outside = new ArrayList<>();
    public final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.HashMap<>();
    public boolean print = true;
    private int shot;
    private int toasts;

    public Host() throws java.io.IOException {
        this(null);
    }

    /** With {@code data} a server data file other than stubs/server/servers.json. */
    public Host(java.nio.file.Path data) throws java.io.IOException {
        server = data == null ? LocalApiServer.start(0) : LocalApiServer.start(0, data);
        AppConstant.BASE_URL = server.baseUrl();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock shows today
        host.HostSetup.install(RuntimeEnvironment.getApplication());
    }

    public Activity launch(Class<? extends Activity> cls) {
        open(new Intent(RuntimeEnvironment.getApplication(), cls));
        settle();
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs the main looper while network replies and timers come in, then follows the screens opened. */
    public void settle() {
        settle(1500);
    }

    public void settle(long millis) {
        // Counted in steps, not read from the clock, which a test may hold still.
        long steps = millis / 25;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        } while (--steps > 0);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /**
     * Advances the device clock, as time passing on a phone: the alarms that fall due fire, the broadcasts they send
     * reach the app's receivers, and periodic work whose interval has passed runs.
     */
    public void advance(Duration d) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        long end = SystemClock.elapsedRealtime() + d.toMillis();
        // The app sets its alarms on the elapsed-time clock.
        for (ShadowAlarmManager.ScheduledAlarm a = alarms.peekNextScheduledAlarm(); a != null && a.triggerAtTime <= end;
                a = alarms.peekNextScheduledAlarm()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, a.triggerAtTime - SystemClock.elapsedRealtime())));
            alarms.fireAlarm(a);
            deliverSent();
            settle(300);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, end - SystemClock.elapsedRealtime())));
        WorkManager work = WorkManager.getInstance(app());
        for (String name : work.dueWork()) runWork(name);
        settle(deliverSent() ? 2500 : 300);
    }

    /** Runs the unique work as WorkManager would: on a worker thread while the app's main thread goes on. */
    public ListenableWorker.Result runWork(String name) throws Exception {
        FutureTask<ListenableWorker.Result> run = new FutureTask<>(() -> WorkManager.getInstance(app()).runUniqueWork(name));
        new Thread(run).start();
        while (!run.isDone()) settle(100);
        return run.get();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            open(next);
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            startService(next);
        }
        while ((next = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> s = services.remove(String.valueOf(next.getComponent().getClassName()));
            if (s != null) s.destroy();
        }
        notifications();
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                stack.peek().resume();
            }
            screen();
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        String cls = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (cls == null || !cls.startsWith("com.fennerix.app")) {
            outside.add(intent);
            if (print) System.out.println("[host] outside the app: " + intent);
            return;
        }
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getClass().getName().equals(cls)
                    && (intent.getFlags() & (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0) {
                // The running screen comes to the front and gets the intent, screens above it close or stay behind.
                stack.peek().pause();
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    while (stack.peek() != c) stack.pop().stop().destroy();
                } else {
                    stack.remove(c);
                    stack.push(c);
                }
                c.newIntent(intent).resume();
                screen();
                return;
            }
        }
        try {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
            }
            if (!stack.isEmpty()) stack.peek().pause();
            ActivityController<? extends Activity> c =
                    Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cls), intent).setup();
            stack.push(c);
            shadowOf(Looper.getMainLooper()).idle();
            screen();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The system runs the app's services that it starts, as a device would. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String cls = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (cls == null || !cls.startsWith("com.fennerix.app")) return;
        try {
            ServiceController<? extends Service> s = services.get(cls);
            if (s == null) {
                s = Robolectric.buildService((Class<? extends Service>) Class.forName(cls), intent).create();
                services.put(cls, s);
            }
            s.withIntent(intent).startCommand(0, services.size());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The window a person sees on top: the latest showing dialog, else the current activity. */
    public View window() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** The newest dialog showing over the current activity, as a dialog goes with the activity that shows it. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            android.content.Context c = d.getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && c == current()) return d;
        }
        return null;
    }

    public List<String> texts() {
        List<String> out = new ArrayList<>();
        View root = window();
        collect(root, 0, 0, root.getWidth() == 0 ? null : new Rect(0, 0, root.getWidth(), root.getHeight()), out);
        return out;
    }

    /** The texts inside {@code clip} (root coordinates), as the screen's picture shows them. */
    private static void collect(View v, int x, int y, Rect clip, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        Rect r = new Rect(x, y, x + v.getWidth(), y + v.getHeight());
        if (v.getWidth() == 0 || clip == null) r = clip;
        else if (!r.intersect(clip)) return;
        if (v instanceof TextView) {
            CharSequence t = shown((TextView) v);
            if (t != null && t.length() > 0) out.add(t.toString());
            if (((TextView) v).getError() != null) out.add("(error) " + ((TextView) v).getError());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = ((ViewGroup) v).getChildAt(i);
                collect(c, x + c.getLeft() - v.getScrollX(), y + c.getTop() - v.getScrollY(), r, out);
            }
        }
    }

    /** What a text view shows: its text, or the hint of an empty field. */
    private static CharSequence shown(TextView v) {
        return v instanceof EditText && v.getText().length() == 0 ? v.getHint() : v.getText();
    }

    /** Prints the screen's name and texts and saves it as a PNG. */
    public void screen() {
        if (!print || current() == null) return;
        String name = current().getClass().getSimpleName() + (dialog() != null ? " + dialog" : "");
        System.out.println("== screen: " + name);
        String png = save(window(), name);
        for (String t : texts()) System.out.println("   " + t.replace('\n', ' '));
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("   (toast) " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("   [" + png + "]");
    }

    private String save(View root, String name) {
        try {
            int w = 1080 / 2, h = 2340 / 2;
            // Lists add their rows while laid out: lay out again until nothing asks for it.
            for (int pass = 0; pass < 3 && (pass == 0 || root.isLayoutRequested()); pass++) {
                root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, w, h);
            }
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            File dir = new File("target/screens");
            dir.mkdirs();
            File f = new File(dir, String.format("%02d-%s.png", ++shot, name.replaceAll("[^A-Za-z0-9]+", "_")));
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return "saved " + f;
        } catch (Exception e) {
            return "no picture: " + e;
        }
    }

    /** Finds a view on the top window (an open dialog, else the screen) by its id name, else by its visible text. */
    public View find(String what) {
        View root = window();
        int id = root.getResources().getIdentifier(what, "id", "com.fennerix.app");
        View v = id == 0 ? null : root.findViewById(id);
        if (v == null) v = byText(root, what);
        if (v == null) throw new IllegalStateException("no view '" + what + "' on " + current() + ", which shows " + texts());
        return v;
    }

    /** The first view showing that text, one that takes taps (a button) before any other view. */
    private static View byText(View v, String text) {
        View f = byText(v, text, true);
        return f != null ? f : byText(v, text, false);
    }

    private static View byText(View v, String text, boolean button) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && (!button || v.isClickable())
                && text.equalsIgnoreCase(String.valueOf(shown((TextView) v)))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), text, button);
                if (f != null) return f;
            }
        }
        return null;
    }

    public void tap(String what) {
        View v = find(what);
        while (!v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                // A row of a list: the list's item click, as a finger on it gives.
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            if (v instanceof Checkable) break;
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    public void type(String what, String text) {
        ((TextView) find(what)).setText(text);
    }

    /** A new user signs up on the login screen, as a person would type it. */
    public void signUp(String name, String email, String password) {
        tap("switchModeText");
        type("nameInput", name);
        type("emailInput", email);
        type("passwordInput", password);
        tap("termsCheck");
        tap("submitButton");
    }

    /** Taps row {@code index} of the list with that id. */
    public void row(String list, int index) {
        RecyclerView rv = (RecyclerView) find(list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1170, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 540, rv.getMeasuredHeight());
        rv.findViewHolderForAdapterPosition(index).itemView.performClick();
        settle();
    }

    public void back() {
        Dialog d = dialog();
        if (d != null) d.onBackPressed();
        else current().onBackPressed();
        settle();
    }

    /** The code in the newest mail the server sent to that address, as its reader would copy it. */
    public String mailedCode(String email) {
        List<String> mail = server.mailbox(email);
        if (mail.isEmpty()) throw new IllegalStateException("no mail to " + email);
        return mail.get(mail.size() - 1).replaceAll("\\D", "");
    }

    /** Answers the newest activity the app started for a result, as the chooser or picker would. */
    public void answer(int resultCode, Intent data) {
        Activity a = current();
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        if (r == null) throw new IllegalStateException("nothing waits for a result on " + a);
        shadowOf(a).receiveResult(r.intent, resultCode, data);
        settle();
    }

    /** Allows the VPN consent screen; the device keeps the consent, so VpnService.prepare() returns null from then on. */
    public void allow() {
        org.robolectric.shadows.ShadowVpnService.setPrepareResult(null);
        answer(Activity.RESULT_OK, null);
    }

    /** Answers the Google account chooser with this account, as the system's chooser would. */
    public void account(String email, String name) {
        answer(Activity.RESULT_OK, new Intent().putExtra("email", email).putExtra("display_name", name)
                .putExtra("id", "g-" + email).putExtra("id_token", "token-of-" + email));
    }

    /** Answers the image picker with this file, as the picker would. */
    public void pick(File file) {
        ArrayList<org.nguyenhoanglam.imagepicker.model.Image> images = new ArrayList<>();
        images.add(new org.nguyenhoanglam.imagepicker.model.Image(1, file.getName(), file.getAbsolutePath()));
        answer(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ImagePickerImages", images));
    }

    /** The signed-in user logs out from the profile screen, opened from home, and confirms. */
    public void logOut() {
        tap("headerIconStart");
        tap("fourthOption");
        tap("Log out");
    }

    private int delivered;

    /** The system's part: broadcasts sent to the app's receivers by class name reach them. */
    public void deliver() {
        deliverSent();
        settle(2500);
    }

    private boolean deliverSent() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        boolean any = false;
        while (delivered < sent.size()) {
            Intent i = sent.get(delivered++);
            if (i.getComponent() != null) {
                try {
                    ((android.content.BroadcastReceiver) Class.forName(i.getComponent().getClassName())
                            .getDeclaredConstructor().newInstance()).onReceive(app(), i);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                any = true;
            }
        }
        return any;
    }

    /** Each notice as the shade shows it, by tag and id, the newest last. */
    private final Map<String, StatusBarNotification> shade = new LinkedHashMap<>();

    /** Prints each notification when it is posted or changed, as the shade would show it. */
    private void notifications() {
        Map<String, StatusBarNotification> active = new LinkedHashMap<>();
        for (StatusBarNotification n : notificationManager().getActiveNotifications()) {
            active.put(n.getTag() + "/" + n.getId(), n);
        }
        shade.keySet().retainAll(active.keySet());
        for (Map.Entry<String, StatusBarNotification> e : active.entrySet()) {
            StatusBarNotification was = shade.get(e.getKey());
            if (was != null && line(was.getNotification()).equals(line(e.getValue().getNotification()))) continue;
            shade.remove(e.getKey());
            shade.put(e.getKey(), e.getValue());
            if (print) System.out.println("   (notification) " + line(e.getValue().getNotification()));
        }
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** TITLE: TEXT [ACTION, ...] */
    private static String line(Notification n) {
        List<String> actions = new ArrayList<>();
        if (n.actions != null) for (Notification.Action a : n.actions) actions.add(String.valueOf(a.title));
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                + (actions.isEmpty() ? "" : " " + actions);
    }

    private List<StatusBarNotification> newestFirst() {
        notifications();
        List<StatusBarNotification> all = new ArrayList<>(shade.values());
        java.util.Collections.reverse(all);
        return all;
    }

    /** Taps the newest notification whose title or text contains {@code text}. */
    public void notice(String text) throws PendingIntent.CanceledException {
        for (StatusBarNotification s : newestFirst()) {
            Notification n = s.getNotification();
            if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).contains(text)
                    || String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) {
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) notificationManager().cancel(s.getTag(), s.getId());
                n.contentIntent.send();
                deliver();
                return;
            }
        }
        throw new IllegalStateException("no notification shows '" + text + "'");
    }

    /** Presses the action button titled {@code title} on the newest notification that has one. */
    public void action(String title) throws PendingIntent.CanceledException {
        for (StatusBarNotification s : newestFirst()) {
            if (s.getNotification().actions == null) continue;
            for (Notification.Action a : s.getNotification().actions) {
                if (title.equalsIgnoreCase(String.valueOf(a.title))) {
                    a.actionIntent.send();
                    deliver();
                    return;
                }
            }
        }
        throw new IllegalStateException("no notification has the action '" + title + "'");
    }

    /** A push message with that body reaches the app's messaging service, the one its manifest names. */
    @SuppressWarnings("unchecked")
    public void push(String body) throws ClassNotFoundException {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        String cls = app().getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        ServiceController<? extends Service> s = services.get(cls);
        if (s == null) {
            s = Robolectric.buildService((Class<? extends Service>) Class.forName(cls), event).create();
            services.put(cls, s);
        }
        ((FirebaseMessagingService) s.get()).onMessageReceived(new RemoteMessage(java.util.Collections.singletonMap("body", body)));
        settle();
    }

    /** The device joins a Wi-Fi network: the network callbacks the app registered hear it. */
    public void wifi() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks()) c.onAvailable(cm.getActiveNetwork());
        settle();
    }

    public void close() {
        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
        for (ServiceController<? extends Service> s : services.values()) s.destroy();
        server.stop();
    }
}
