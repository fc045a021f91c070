/*
 * Runs a three-page onboarding carousel in a horizontal list that snaps one page at a time, with a
 * row of dot indicators and Next and Skip buttons. onCreate binds the views, fills the list from
 * three parallel resource arrays and builds one dot per page. A scroll listener passes each
 * settled page to updatePageIndicators, which stores it in currentPage and restyles the dots and
 * buttons. Next reads currentPage to move one page forward or, on the last page, calls
 * finishOnboarding, which records completion and opens the main or login screen.
 */
package com.fennerix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.fennerix.app.R;
import com.fennerix.app.adapter.IntroAdapter;
import com.fennerix.app.databinding.ActivityIntroBinding;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.ZyroLocale;

public class IntroActivity extends AppCompatActivity {

    /**
     * Created in onCreate after the content view is set; finishOnboarding uses its editor and its
     * login check.
     */
    public AppFunctions appFunctions;
    public ActivityIntroBinding binding;
    public static final int INITIAL_PAGE = 0;
    /**
     * Written only by updatePageIndicators once scrolling settles, so it can lag behind a scroll
     * that is still running.
     */
    public int currentPage = INITIAL_PAGE;
    public LinearLayoutManager layoutManager;
    /**
     * Index i of each array makes up page i; titleIds.length sets the dot count and the last-page
     * test, so all three arrays must have the same length.
     */
    public final int[] imageIds = {R.drawable.banner_intro1, R.drawable.banner_intro2, R.drawable.banner_intro3};
    public final int[] titleIds = {R.string.intro_title_1, R.string.intro_title_2, R.string.intro_title_3};
    public final int[] descriptionIds = {R.string.intro_desc_1, R.string.intro_desc_2, R.string.intro_desc_3};

    @Override
    public final void attachBaseContext(Context newBase) {
        // Passes the base context through ZyroLocale.applySavedLocale before the activity keeps
        // it, so resources read later come from the returned context.
        super.attachBaseContext(ZyroLocale.applySavedLocale(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.activity_intro, null, false);

        // Bind views, remembering which id was missing if any
        int missingId = R.id.btnNext;
        MaterialTextView btnNext = ViewBindings.findChildViewById(root, R.id.btnNext);
        if (btnNext != null) {
            missingId = R.id.dotsLayout;
            LinearLayout dotsLayout = ViewBindings.findChildViewById(root, R.id.dotsLayout);
            if (dotsLayout != null) {
                missingId = R.id.introRecycler;
                RecyclerView introRecycler = ViewBindings.findChildViewById(root, R.id.introRecycler);
                if (introRecycler != null) {
                    missingId = R.id.skipButton;
                    MaterialTextView skipButton = ViewBindings.findChildViewById(root, R.id.skipButton);
                    if (skipButton != null) {
                        ConstraintLayout rootLayout = (ConstraintLayout) root;
                        binding = new ActivityIntroBinding(rootLayout, btnNext, dotsLayout, introRecycler, skipButton);
                        setContentView(rootLayout);

                        // The transparent status bar colour only takes effect while the window
                        // draws the system bar backgrounds.
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        getWindow().setStatusBarColor(Color.TRANSPARENT);

                        appFunctions = new AppFunctions(this);

                        // Setup single snap horizontal carousel
                        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
                        binding.introRecycler.setLayoutManager(layoutManager);
                        binding.introRecycler.setAdapter(new IntroAdapter(imageIds, titleIds, descriptionIds));
                        new PagerSnapHelper().attachToRecyclerView(binding.introRecycler);

                        // Setup dot indicators
                        int count = titleIds.length;
                        // Clearing first makes the child count equal the page count, which
                        // updatePageIndicators relies on when it matches dot i to page i.
                        binding.dotsLayout.removeAllViews();
                        // At density 2.0 this gives 16 px dots with 8 px side margins.
                        int width = toPx(8);
                        int margin = toPx(4);
                        for (int i = 0; i < count; i++) {
                            View dot = new View(this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                            params.setMargins(margin, 0, margin, 0);
                            params.gravity = android.view.Gravity.CENTER_VERTICAL;
                            dot.setLayoutParams(params);
                            binding.dotsLayout.addView(dot);
                        }
                        // Must run after the dots are added, because it styles whatever children
                        // dotsLayout holds at that moment.
                        updatePageIndicators(INITIAL_PAGE);

                        // Sync dot indicators with RecyclerView scroll
                        binding.introRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                // Acting only when scrolling stops updates the indicators once per
                                // settled page instead of on every frame of a drag.
                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                    // First completely visible page
                                    View snapView = layoutManager.Q0(0, layoutManager.getChildCount(), true, false);
                                    if (snapView != null) {
                                        int pos = RecyclerView.LayoutManager.getPosition(snapView);
                                        if (pos >= 0) {
                                            updatePageIndicators(pos);
                                        }
                                    }
                                }
                            }
                        });

                        binding.skipButton.setOnClickListener(new IntroClickListener(this, 0));
                        binding.btnNext.setOnClickListener(new IntroClickListener(this, 1));
                        return;
                    }
                }
            }
        }
        // Reached only when one of the view lookups returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }

    public final int toPx(int dp) {
        // The cast truncates toward zero: at density 1.5, 22 dp gives 33 px and 5 dp gives 7 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public final void finishOnboarding() {
        // commit writes synchronously, so the flag is stored before this activity finishes.
        appFunctions.prefsEditor.putBoolean("onboardingDone", true).commit();
        Intent intent = appFunctions.isLoggedIn()
                ? new Intent(this, MainActivity.class)
                : new Intent(this, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK starts a fresh task, so Back cannot return to the intro.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public final void updatePageIndicators(int position) {
        currentPage = position;
        boolean isLastPage = (currentPage == titleIds.length - 1);
        binding.btnNext.setText(isLastPage ? R.string.finish : R.string.next);
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift on the
        // last page.
        binding.skipButton.setVisibility(isLastPage ? View.INVISIBLE : View.VISIBLE);

        int activeColor = getResources().getColor(R.color.indigo);
        int inactiveColor = Color.parseColor("#559AA3C7");

        for (int i = 0; i < binding.dotsLayout.getChildCount(); i++) {
            View dot = binding.dotsLayout.getChildAt(i);
            boolean isActive = (i == currentPage);

            // Each dot gets a new drawable on every call, so changing one dot's colour never
            // affects another.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(toPx(4));
            drawable.setColor(isActive ? activeColor : inactiveColor);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dot.getLayoutParams();
            // The active dot widens to 22 dp while every dot keeps the 8 dp height set in
            // onCreate. With a 4 dp corner radius, half that height, the active dot is a pill and
            // the others stay round.
            params.width = toPx(isActive ? 22 : 8);
            dot.setLayoutParams(params);
            dot.setBackground(drawable);
        }
    }
}
