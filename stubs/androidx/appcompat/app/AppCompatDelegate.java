// Stand-in for androidx.appcompat.app.AppCompatDelegate: the part of AppCompatActivity the code
// reaches through getDelegate().
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;

public class AppCompatDelegate {
    private final AppCompatActivity activity;

    AppCompatDelegate(AppCompatActivity activity) { this.activity = activity; }

    public void setSupportActionBar(Toolbar toolbar) { activity.setSupportActionBar(toolbar); }

    public ActionBar getSupportActionBar() { return activity.getSupportActionBar(); }
}
