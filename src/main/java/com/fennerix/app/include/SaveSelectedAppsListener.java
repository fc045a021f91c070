/*
 * Writes the picker's selection into the settings fragment, then refreshes and saves the settings
 * before closing the dialog.
 */
package com.fennerix.app.include;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennerix.app.fragments.SettingsFragment;
import com.fennerix.app.fragments.SettingsResultCallback;

import java.util.LinkedHashSet;

// Saves the selected packages, one per line, into the settings and closes the dialog.
public final class SaveSelectedAppsListener implements View.OnClickListener {
    public final LinkedHashSet selected;
    public final SettingsResultCallback settingsHolder;
    public final AlertDialog dialog;

    public SaveSelectedAppsListener(LinkedHashSet selected, SettingsResultCallback settingsHolder, AlertDialog dialog) {
        this.selected = selected;
        this.settingsHolder = settingsHolder;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Packages are joined in selection order with newlines, and trim drops the final one; for
        // example, {a, b} gives "a\nb".
        StringBuilder packages = new StringBuilder();
        for (Object packageName : this.selected) {
            packages.append((String) packageName).append("\n");
        }
        SettingsFragment fragment = this.settingsHolder.fragment;
        fragment.splitApps = packages.toString().trim();
        // An empty selection also turns split mode off, so the settings never hold an active split
        // mode with no apps.
        if (fragment.splitApps.isEmpty()) {
            fragment.splitMode = "off";
        }
        fragment.buildRows();
        fragment.saveSettings();
        this.dialog.dismiss();
    }
}
