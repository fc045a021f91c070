/*
 * Binds a LinearLayout root that must contain both a StatusBarView and a MaterialToolbar, and
 * exposes the toolbar, and the root through getRoot. bind checks the two ids in a fixed order and
 * throws, naming the first id not found, if either is absent.
 */
package com.fennerix.app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.fennerix.app.R;
import com.fennerix.app.include.StatusBarView;

public final class ToolbarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialToolbar toolbar;

    public ToolbarBinding(@NonNull LinearLayout rootView, @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    @NonNull
    public static ToolbarBinding bind(@NonNull View view) {
        // missingId always holds the id currently being checked, so the exception names exactly
        // the view that failed.
        int missingId = R.id.statusbar_view;

        // The status bar view must be present for binding to succeed, even though only the toolbar
        // and the root are kept.
        StatusBarView statusbarView = ViewBindings.findChildViewById(view, R.id.statusbar_view);
        if(statusbarView != null) {
            missingId = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(view, R.id.toolbar);
            if(toolbar != null) {
                LinearLayout rootView = (LinearLayout) view;
                return new ToolbarBinding(rootView, toolbar);
            }
        }


        // Reached only when one of the lookups returned null.
        String missingIdName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));

    }

    @NonNull
    public View getRoot() {
        return rootView;
    }
}
