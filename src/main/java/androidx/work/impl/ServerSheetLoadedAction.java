/*
 * App code (merged lambda under a library name): completion of HomeFragment.fetchServers for the
 * server sheet. Kind 2 hides the sheet's loading animation and fills the list (or the empty
 * state) from the fetched servers.
 */
package androidx.work.impl;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fennerix.app.fragments.HomeFragment;

public final class ServerSheetLoadedAction implements Runnable {
    public final HomeFragment home;
    public final View loading;
    public final RecyclerView recyclerView;
    public final ConstraintLayout emptyState;
    public final int kind;

    public ServerSheetLoadedAction(HomeFragment home, View loading, RecyclerView recyclerView, ConstraintLayout emptyState, int kind) {
        this.home = home;
        this.loading = loading;
        this.recyclerView = recyclerView;
        this.emptyState = emptyState;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (home.activity == null) {
            return;
        }
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
        home.setupServerRecycler(recyclerView, emptyState);
    }
}
