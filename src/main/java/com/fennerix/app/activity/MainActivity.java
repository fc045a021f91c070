/*
 * Main screen host. It builds the view binding from the main layout, wires the toolbar and bottom
 * bar to the navigation controller, starts the billing connection and sends an update check
 * carrying the installed version. A handler on the main looper runs refreshTask every five minutes
 * while the activity is resumed: onResume restarts it one second later and onPause removes it, and
 * each run asks the server only if no check is pending and the last one is old enough. Back
 * presses pop fragments when the back stack is non-empty; otherwise a second press is needed to
 * finish. The launch intent and later intents both pass through handleTimePromptIntent.
 */
package com.fennerix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.navigation.ui.ActionBarOnDestinationChangedListener;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.viewbinding.ViewBindings;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.JsonObject;
import com.fennerix.app.R;
import com.fennerix.app.databinding.ActivityMainBinding;
import com.fennerix.app.databinding.BannerAdBinding;
import com.fennerix.app.databinding.ToolbarBinding;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.InAppPacks;
import com.fennerix.app.include.UpdateNotice;
import com.fennerix.app.include.WebsiteUpdateWorker;
import com.fennerix.app.include.ZyroApi;
import com.fennerix.app.include.ZyroLocale;

import java.util.ArrayList;
import java.util.List;

import me.ibrahimsn.lib.SmoothBottomBar;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, so it holds the binding of the most recently created instance; it is assigned in
     * onCreate and its root is used by handleTimePromptIntent to post work.
     */
    public static ActivityMainBinding binding;
    public AppFunctions appFunctions;
    public NavController navController;
    /**
     * Set by a back press with an empty back stack; while it stays true, the next back press
     * finishes the activity directly.
     */
    public boolean exitPending = false;
    public InAppPacks inAppPacks;
    /**
     * Holds checkInProgress and lastCheckAt, which refreshTask reads and writes to throttle server
     * checks.
     */
    public final UpdateNotice updateNotice = new UpdateNotice();
    /**
     * Main-looper handler that owns the scheduling of refreshTask; onResume and onPause add and
     * remove the task on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            MainActivity activity = MainActivity.this;
            UpdateNotice notice = activity.updateNotice;
            // elapsedRealtime is monotonic and keeps counting during sleep, so changes to the wall
            // clock do not affect the interval.
            long now = SystemClock.elapsedRealtime();
            // Ask the server at most once every five minutes and never while a check is still running.
            if (!notice.checkInProgress) {
                long lastCheck = notice.lastCheckAt;
                // A lastCheckAt of 0 means no check has run yet, so the first run always asks.
                // After that, with lastCheckAt 100000 and now 350000 the gap is 250000 ms and the
                // run is skipped; the next request goes out once now reaches 400000.
                if (lastCheck == 0L || now - lastCheck >= 300000L) {
                    // Both fields are set before send is called, so a run that fires while the
                    // request is outstanding sees checkInProgress and does nothing.
                    notice.checkInProgress = true;
                    notice.lastCheckAt = now;
                    com.google.android.datatransport.runtime.scheduling.jobscheduling.ApiReplyHandler callback =
                            new com.google.android.datatransport.runtime.scheduling.jobscheduling.ApiReplyHandler(4, notice, activity);
                    JsonObject request = ZyroApi.createRequest("appSplash");
                    request.addProperty("user_id", "0");
                    ZyroApi.postRequest(request, callback);
                }
            }
            // Rescheduled on every run, including skipped ones, so the task keeps firing every
            // five minutes until onPause removes it.
            activity.handler.postDelayed(this, 300000L);
        }
    };

    /** Applies saved UI language to Activity base context for localized resources. */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ZyroLocale.applySavedLocale(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content is laid out edge to edge, drawing under the system bars instead of inside them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        insetsController.setAppearanceLightStatusBars(true);

        View view = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        ActivityMainBinding inflated = null;
        // missingId is updated just before each lookup, so when a lookup returns null it names
        // that view; the order checked is banner, bottomBar, toolbar.
        int missingId = R.id.banner;
        View bannerView = ViewBindings.findChildViewById(view, R.id.banner);
        if (bannerView != null) {
            BannerAdBinding bannerBinding = BannerAdBinding.bind(bannerView);
            missingId = R.id.bottomBar;
            SmoothBottomBar bottomBar = ViewBindings.findChildViewById(view, R.id.bottomBar);
            if (bottomBar != null) {
                ConstraintLayout layout = (ConstraintLayout) view;
                missingId = R.id.toolbar;
                View toolbarView = ViewBindings.findChildViewById(view, R.id.toolbar);
                if (toolbarView != null) {
                    // The root ConstraintLayout is passed twice, once as the binding's root and
                    // once as mainLayout.
                    inflated = new ActivityMainBinding(layout, bannerBinding, bottomBar, layout, ToolbarBinding.bind(toolbarView));
                }
            }
        }
        // inflated stays null unless all three views were found, so any missing one ends here with
        // its resource name in the message.
        if (inflated == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        }
        binding = inflated;
        setContentView(binding.root);

        // The layout's padding is read once, before anything changes it, and handed to
        // InsetsPaddingListener as its starting values.
        final int sLeft = binding.mainLayout.getPaddingLeft(), sTop = binding.mainLayout.getPaddingTop(), sRight = binding.mainLayout.getPaddingRight(), sBottom = binding.mainLayout.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(binding.mainLayout, new InsetsPaddingListener(sLeft, sTop, sRight, sBottom));
        ViewCompat.requestApplyInsets(binding.mainLayout);

        MultiActionListener actionListener = new MultiActionListener(1);
        appFunctions = new AppFunctions(this, actionListener);

        if (inAppPacks == null) {
            inAppPacks = new InAppPacks(this);
        }
        // Called on every create; onDestroy closes the billing client and onResume calls
        // connectOrRestore.
        inAppPacks.startConnection();

        // The background update check is enqueued once; an already scheduled one is kept.
        WebsiteUpdateWorker.schedule(this);

        getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);

        MaterialToolbar toolbar = binding.toolbar.toolbar;
        getDelegate().setSupportActionBar(toolbar);

        // The bottom-nav destinations are all top-level.
        AppBarConfiguration.Builder appBarBuilder = new AppBarConfiguration.Builder(R.id.nav_home, R.id.nav_settings, R.id.nav_more);
        AppBarConfiguration appBarConfiguration = appBarBuilder.build();
        navController = Navigation.a(this);
        navController.addOnDestinationChangedListener(new ActionBarOnDestinationChangedListener(this, appBarConfiguration));

        // The lambda receives the selected tab index: 0 goes to home, 1 to settings, 2 to version.
        // All three share the same animation resources and only the home branch sets d to true.
        // Any other index does nothing but still returns true.
        binding.bottomBar.setOnItemSelectedListener(i -> {
            NavOptions.Builder navBuilder = new NavOptions.Builder();
            navBuilder.a = true;
            navBuilder.f = R.anim.nav_enter;
            navBuilder.g = R.anim.nav_exit;
            navBuilder.h = R.anim.nav_pop_enter;
            navBuilder.i = R.anim.nav_pop_exit;

            if (i == 0) {
                navBuilder.c = R.id.nav_home;
                navBuilder.d = true;
                navBuilder.e = false;
                // Navigation failures are swallowed, so a rejected navigate leaves the current
                // destination showing.
                try { navController.navigate(R.id.nav_home, null, navBuilder.build()); } catch (Exception ignored) {}
            } else if (i == 1) {
                navBuilder.c = R.id.nav_home;
                navBuilder.d = false;
                navBuilder.e = false;
                try { navController.navigate(R.id.nav_settings, null, navBuilder.build()); } catch (Exception ignored) {}
            } else if (i == 2) {
                navBuilder.c = R.id.nav_home;
                navBuilder.d = false;
                navBuilder.e = false;
                try { navController.navigate(R.id.nav_more, null, navBuilder.build()); } catch (Exception ignored) {}
            }
            return true;
        });

        navController.addOnDestinationChangedListener(new NavDestinationListener(this));

        binding.bannerAd.bannerContainer.post(new ActionRunnable(this, 2));

        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (exitPending) { finish(); return; }

                int backStackCount = 0;
                // The size of this list is the back-stack count; zero, or a null list, takes the
                // exit branch.
                ArrayList backStack = getSupportFragmentManager().d;
                if (backStack != null) backStackCount = backStack.size();

                if (backStackCount != 0) {
                    // The back-stack count is used as a position in the fragment list, so the
                    // fragment at count minus one is read; with one entry that is index 0.
                    List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    int idx = 0;
                    ArrayList currentBackStack = getSupportFragmentManager().d;
                    if (currentBackStack != null) idx = currentBackStack.size();

                    // Only update the toolbar when the fragment carries a title.
                    String label = fragments.get(idx - 1).Q;
                    if (label != null) {
                        binding.toolbar.toolbar.setTitle(label);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }

                    // Disabling the callback around the call keeps it out of any dispatch made
                    // during that call; it is re-enabled so it handles the next press.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                } else {
                    // Exit is armed before the toast is shown, so a press arriving right after
                    // already finishes the activity.
                    exitPending = true;
                    Toast.makeText(MainActivity.this, getString(R.string.press_back_again), Toast.LENGTH_SHORT).show();
                    new Handler(Looper.getMainLooper()).postDelayed(new ActionRunnable(MainActivity.this, 0), 2000);
                }
            }
        });

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request; a refusal or an exception leaves the app running without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                try {
                    requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 9911);
                } catch (Exception ignored) {}
            }
        }

        // Report the installed version to the server's update check.
        try {
            AppFunctions functions = appFunctions;
            ResultCallbackHandler callback = new ResultCallbackHandler(this);
            // The request carries the platform, the version name string and user fields from
            // appFunctions; ResultCallbackHandler receives the reply.
            JsonObject request = ZyroApi.createRequest(AppConstant.updateCheckMethod);
            request.addProperty("platform", "android");
            request.addProperty("current_version", "1.0.10");
            ZyroApi.addCredentials(request, functions);
            ZyroApi.postRequest(request, callback);
        } catch (Exception e) {
            // Keep home alive if the backend response changes shape.
        }

        // Runs last, so binding is already set when the prompt is posted.
        handleTimePromptIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest intent, so later reads see this one
        // rather than the launch intent.
        setIntent(intent);
        handleTimePromptIntent(intent);
    }

    /** Consumes the show_time_prompt extra and posts the prompt once the layout is ready. */
    public final void handleTimePromptIntent(Intent intent) {
        try {
            if (intent != null && intent.hasExtra("show_time_prompt")) {
                // Read as an int, with 10 used when the value is not an int. The extra is then
                // removed, so a later call with the same Intent object does not show the prompt
                // again. Posting on root defers the prompt until after the current layout pass.
                final int quota = intent.getIntExtra("show_time_prompt", 10);
                intent.removeExtra("show_time_prompt");
                binding.root.post(new androidx.core.content.res.b(this, quota, 2));
            }
        } catch (Exception ignored) {}
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The share text is the server's share message followed by the store listing for this
        // package name; it needs AppConstant.mainRP to have been loaded beforehand.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, AppConstant.mainRP.getShareTitle() + "\n\nhttps://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_with)));
            return true;
        } else if (id == R.id.action_chat) {
            startActivity(new Intent(MainActivity.this, ActivityChat.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        InAppPacks packs = inAppPacks;
        if (packs != null) {
            // The flag is set first, so it is already in place even if closing the client throws;
            // that exception is caught and does not stop super.onDestroy.
            packs.disposed = true;
            try {
                BillingClient client = packs.billingClient;
                if (client != null) {
                    client.a();
                }
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (inAppPacks != null) {
            inAppPacks.connectOrRestore();
        }
        // Removing first means repeated resumes never leave two copies of refreshTask queued; the
        // first run comes one second after resume.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1000);
    }

    @Override
    public final void onPause() {
        // Removing it here stops all periodic checks while the activity is not in the foreground.
        handler.removeCallbacks(refreshTask);
        super.onPause();
    }
}
