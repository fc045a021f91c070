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
                int flag = IntroActivity.DEFAULT_FLAG;
                introActivity.finishIntro();
                return;
            default:
                int page = introActivity.currentPage;
                // With 3 pages, pages 0 and 1 scroll forward and page 2 finishes the intro, so the
                // list never scrolls past its end.
                if (page >= introActivity.pages.length - 1) {
                    introActivity.finishIntro();
                    return;
                }
                RecyclerView recyclerView = introActivity.binding.recyclerView;
                // The list is scrolled first and the activity's page selection is updated
                // afterwards, both aimed at the page after the current one.
                recyclerView.j0(page + 1);
                introActivity.selectPage(introActivity.currentPage + 1);
                return;
        }
    }

    public IntroClickListener(IntroActivity introActivity, int action) {
        this.action = action;
        this.activity = introActivity;
    }
}
