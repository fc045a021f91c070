// Stand-in for androidx.appcompat.app.AppCompatActivity: a FragmentActivity with a support action
// bar made from a Toolbar (setSupportActionBar / getSupportActionBar), whose up
// button calls onSupportNavigateUp.
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private AppCompatDelegate delegate;
    private ActionBar supportActionBar;

    public AppCompatDelegate getDelegate() {
        if (delegate == null) delegate = new AppCompatDelegate(this);
        return delegate;
    }

    public void setSupportActionBar(Toolbar toolbar) {
        if (toolbar == null) { supportActionBar = null; return; }
        android.app.ActionBar platform = null;
        try {
            setActionBar(toolbar);
            platform = getActionBar();
        } catch (IllegalStateException windowHasActionBar) {
            // The window theme brings its own action bar; drive the Toolbar directly.
            toolbar.setTitle(getTitle());
        }
        supportActionBar = new ActionBar(platform, toolbar);
        toolbar.setNavigationOnClickListener(v -> onSupportNavigateUp());
    }

    public ActionBar getSupportActionBar() { return supportActionBar; }

    public boolean onSupportNavigateUp() { return false; }

    @Override
    public boolean onNavigateUp() { return onSupportNavigateUp() || super.onNavigateUp(); }
}
