/*
 * Confirms the logout dialog by calling the activity's logout(), whichever button index is passed
 * in.
 */
package com.fennerix.app.activity;

import android.content.DialogInterface;

/** Positive button of the profile's logout dialog. */
public final class ProfileLogoutClickListener implements DialogInterface.OnClickListener {
    /**
     * Activity whose logout() runs on confirmation.
     */
    private final ProfileActivity activity;

    public ProfileLogoutClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.logout();
    }
}
