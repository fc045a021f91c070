// Stand-in for androidx.navigation.Navigation. a(Activity) finds the NavController of the
// activity's navigation host (the NavHostFragment its layout holds).
package androidx.navigation;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

public final class Navigation {
    private Navigation() {}

    public static NavController a(Activity activity) {
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof NavHostFragment) return ((NavHostFragment) f).getNavController();
            }
        }
        throw new IllegalStateException("Activity " + activity + " does not have a NavController set");
    }
}
