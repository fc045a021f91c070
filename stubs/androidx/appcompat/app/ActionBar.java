// Stand-in for androidx.appcompat.app.ActionBar: the support action bar made from a Toolbar. It
// drives the platform action bar made from the same Toolbar when the window allowed one, and the
// Toolbar directly otherwise.
package androidx.appcompat.app;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

public class ActionBar {
    private final android.app.ActionBar platform;
    private final Toolbar toolbar;

    ActionBar(android.app.ActionBar platform, Toolbar toolbar) {
        this.platform = platform;
        this.toolbar = toolbar;
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        if (platform != null) platform.setDisplayHomeAsUpEnabled(enabled);
        if (toolbar == null) return;
        if (enabled && toolbar.getNavigationIcon() == null) {
            // The window theme may give no up arrow; fall back to the theme's homeAsUpIndicator.
            TypedArray a = toolbar.getContext().obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator});
            Drawable up = a.getDrawable(0);
            a.recycle();
            if (up != null) toolbar.setNavigationIcon(up);
        } else if (!enabled && platform == null) {
            toolbar.setNavigationIcon(null);
        }
    }

    public void setDisplayShowTitleEnabled(boolean enabled) {
        if (platform != null) platform.setDisplayShowTitleEnabled(enabled);
    }

    public void setTitle(int resId) {
        if (platform != null) platform.setTitle(resId);
        else if (toolbar != null) toolbar.setTitle(resId);
    }

    public void setTitle(CharSequence title) {
        if (platform != null) platform.setTitle(title);
        else if (toolbar != null) toolbar.setTitle(title);
    }

    public CharSequence getTitle() {
        return platform != null ? platform.getTitle() : toolbar != null ? toolbar.getTitle() : null;
    }

    public void show() {
        if (platform != null) platform.show();
        if (toolbar != null) toolbar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (platform != null) platform.hide();
        if (toolbar != null) toolbar.setVisibility(View.GONE);
    }

    public boolean isShowing() { return toolbar == null || toolbar.getVisibility() == View.VISIBLE; }
}
