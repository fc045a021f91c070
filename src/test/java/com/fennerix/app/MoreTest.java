package com.fennerix.app;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fennerix.app.activity.OpenerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J17-J21: the more tab's packs, promoted apps, referral sheet, redeem code, purchase screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    private Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    /** Signs up through the app's login screen and opens the bottom bar's more tab. */
    private void openMoreTab() throws Exception {
        host = new Host();
        host.launch(OpenerActivity.class);
        host.tap("skipButton");
        host.tap("switchModeText");
        host.type("nameInput", "Ann");
        host.type("emailInput", "ann@example.com");
        host.type("passwordInput", "secret1");
        host.tap("termsCheck");
        host.tap("submitButton");
        View bar = host.find("bottomBar");
        bar.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 540, 64);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500, 30, 0));
        host.settle();
        host.screen();
    }

    private void step(String what, Runnable r) {
        System.out.println("> " + what);
        try { r.run(); } catch (Throwable e) { System.out.println("!! " + e); e.printStackTrace(System.out); }
        host.screen();
    }

    @Test
    public void explore() throws Exception {
        openMoreTab();
        step("invite", () -> host.tap("Invite"));
        step("row0", () -> host.row("packsList", 0));
        step("purchaseButton", () -> host.tap("purchaseButton"));
        step("cancel_acc", () -> host.tap("cancel_acc"));
        step("apps row 0", () -> host.row("moreAppsList", 0));
        System.out.println(host.outside);
        step("sheet", () -> host.tap("secondaryCard"));
        step("copy", () -> host.tap("codeCard"));
        step("share", () -> host.tap("shareButton"));
        System.out.println(host.outside);
        step("claim", () -> host.tap("claimButton"));
        step("help", () -> host.tap("helpButton"));
        step("redeem empty", () -> host.tap("Redeem"));
        step("redeem code", () -> { field(host.window()).setText("SPRING24"); host.tap("Redeem"); });
        step("shown", () -> {});
    }

    private static android.widget.EditText field(View v) {
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.EditText e = field(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
