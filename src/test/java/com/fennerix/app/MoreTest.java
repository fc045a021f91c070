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

    @Test
    public void explore() throws Exception {
        openMoreTab();
        host.row("packsList", 0);
        host.tap("purchaseButton");
        host.screen();
        host.tap("restoreText");
        host.screen();
        host.tap("secondaryCard");
        host.screen();
    }
}
