/*
 * Click handler for a more-apps row that forwards the tapped app to the adapter's
 * OnAppActionListener. Actions 1 and 2 call onInstall. Every other value, including 0 and any
 * unlisted number, calls onOpen. The listener is read from the adapter at click time, not when
 * this handler was created, so a listener set or replaced later still receives the click.
 */
package com.fennerix.app.adapter;

import android.view.View;

import com.fennerix.app.list.MoreAppList;

public final class MoreAppActionClickListener implements View.OnClickListener {
    /**
     * Picks the callback: only 1 and 2 reach onInstall, and all other values fall to
     * onOpen.
     */
    public final int action;
    public final MoreAppsAdapter adapter;
    public final MoreAppList app;

    public MoreAppActionClickListener(MoreAppsAdapter moreAppsAdapter, MoreAppList moreAppList, int action) {
        this.action = action;
        this.adapter = moreAppsAdapter;
        this.app = moreAppList;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                MoreAppsAdapter.OnAppActionListener listener = adapter.listener;
                // A null listener makes the click do nothing, so rows can be tapped before any
                // listener is attached.
                if (listener != null) {
                    listener.onOpen(app);
                }
                return;
            }
            case 1: {
                MoreAppsAdapter.OnAppActionListener listener = adapter.listener;
                if (listener != null) {
                    listener.onInstall(app);
                }
                return;
            }
            case 2: {
                MoreAppsAdapter.OnAppActionListener listener = adapter.listener;
                if (listener != null) {
                    listener.onInstall(app);
                }
                return;
            }
            case 3: {
                MoreAppsAdapter.OnAppActionListener listener = adapter.listener;
                if (listener != null) {
                    listener.onOpen(app);
                }
                return;
            }
            case 4: {
                MoreAppsAdapter.OnAppActionListener listener = adapter.listener;
                if (listener != null) {
                    listener.onOpen(app);
                }
                return;
            }
            case 5: {
                MoreAppsAdapter.OnAppActionListener listener = adapter.listener;
                if (listener != null) {
                    listener.onOpen(app);
                }
                return;
            }
            default: {
                MoreAppsAdapter.OnAppActionListener listener = adapter.listener;
                if (listener != null) {
                    listener.onOpen(app);
                }
                return;
            }
        }
    }
}
