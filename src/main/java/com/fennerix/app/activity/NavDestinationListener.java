/*
 * Mirrors navigation changes into MainActivity's UI. For the home, server and more destinations it
 * marks bottom bar item 0, 1 or 2 as active. When getSupportActionBar() returns non-null, it also
 * passes a string resource to that action bar's setTitle. Any other destination changes nothing.
 */
package com.fennerix.app.activity;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.fennerix.app.R;

public final class NavDestinationListener implements NavController.OnDestinationChangedListener {
    public final MainActivity activity;

    public NavDestinationListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onDestinationChanged(NavController navController, NavDestination navDestination, Bundle bundle) {
        MainActivity mainActivity = this.activity;
        // The destination id is compared against the three nav ids in order; no match leaves the
        // bar and text untouched.
        int destinationId = navDestination.getId();
        if (destinationId == R.id.nav_home) {
            MainActivity.binding.bottomBar.setItemActiveIndex(0);
            // The setTitle call is skipped whenever getSupportActionBar() returns null, so the bar
            // is still updated without it.
            if (mainActivity.getSupportActionBar() != null) {
                mainActivity.getSupportActionBar().setTitle(2132018223);
            }
        } else if (destinationId == R.id.nav_settings) {
            MainActivity.binding.bottomBar.setItemActiveIndex(1);
            if (mainActivity.getSupportActionBar() != null) {
                mainActivity.getSupportActionBar().setTitle(2132018224);
            }
        } else if (destinationId == R.id.nav_more) {
            MainActivity.binding.bottomBar.setItemActiveIndex(2);
            if (mainActivity.getSupportActionBar() != null) {
                mainActivity.getSupportActionBar().setTitle(2132017946);
            }
        }
    }
}
