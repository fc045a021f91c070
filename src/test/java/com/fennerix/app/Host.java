package com.fennerix.app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennerix.app.include.AppConstant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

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

    public Host() throws java.io.IOException {
        this(null);
    }

    /** With {@code data} a server data file other than stubs/server/servers.json. */
    public Host(java.nio.file.Path data) throws java.io.IOException {
        server = data == null ? LocalApiServer.start(0) : LocalApiServer.start(0, data);
        AppConstant.BASE_URL = server.baseUrl();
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

    /** Advances the device clock, as time passing on a phone. */
    public void advance(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
        settle(300);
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
            CharSequence t = v instanceof EditText && ((EditText) v).getText().length() == 0
                    ? ((EditText) v).getHint() : ((TextView) v).getText();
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

    /** Prints the screen's name and texts and saves it as a PNG. */
    public void screen() {
        if (!print || current() == null) return;
        String name = current().getClass().getSimpleName() + (dialog() != null ? " + dialog" : "");
        System.out.println("== screen: " + name);
        String png = save(window(), name);
        for (String t : texts()) System.out.println("   " + t.replace('\n', ' '));
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("   (toast) " + toast);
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

    /** Finds a view on the top window by its id name, else by its visible text. */
    public View find(String what) {
        View root = window();
        int id = root.getResources().getIdentifier(what, "id", "com.fennerix.app");
        View v = id == 0 ? null : root.findViewById(id);
        if (v == null && current() != null && root != current().getWindow().getDecorView() && id != 0) {
            v = current().findViewById(id);
        }
        if (v == null) v = byText(root, what);
        if (v == null) throw new IllegalStateException("no view '" + what + "' on " + current());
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
                && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()))) return v;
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
        while (!v.isClickable() && v.getParent() instanceof View && !(v instanceof Checkable)) v = (View) v.getParent();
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
    public void deliver() throws ReflectiveOperationException {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        while (delivered < sent.size()) {
            Intent i = sent.get(delivered++);
            if (i.getComponent() != null) {
                ((android.content.BroadcastReceiver) Class.forName(i.getComponent().getClassName()).getDeclaredConstructor()
                        .newInstance()).onReceive(RuntimeEnvironment.getApplication(), i);
            }
        }
        settle(2500);
    }

    public void close() {
        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
        for (ServiceController<? extends Service> s : services.values()) s.destroy();
        server.stop();
    }
}
