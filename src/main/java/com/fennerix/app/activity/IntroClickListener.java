/*
 * Handles the intro screen's two buttons. Action 0 ends the intro at once; any other action moves
 * one page forward, or ends the intro when already on the last page.
 */
package com.fennerix.app.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class IntroClickListener implements View.OnClickListener {
    public final int action;
    public final IntroActivity activity;

    @Override
    public final void onClick(View view) {
        int action = this.action;
        IntroActivity introActivity = this.activity;
        switch (action) {
            case 0:
                introActivity.finishOnboarding();
                return;
            default:
                int page = introActivity.currentPage;
                // With 3 pages, pages 0 and 1 scroll forward and page 2 finishes the intro, so the
                // list never scrolls past its end.
                if (page >= introActivity.titleIds.length - 1) {
                    introActivity.finishOnboarding();
                    return;
                }
                RecyclerView recyclerView = introActivity.binding.introRecycler;
                // The list is scrolled first and the activity's page selection is updated
                // afterwards, both aimed at the page after the current one.
                recyclerView.smoothScrollToPosition(page + 1);
                introActivity.updatePageIndicators(introActivity.currentPage + 1);
                return;
        }
    }

    public IntroClickListener(IntroActivity introActivity, int action) {
        this.action = action;
        this.activity = introActivity;
    }
}
