/*
 * Loads the launchable apps for the app picker on a background thread, then fills the dialog on
 * the main thread, with one class used for both steps. The first instance queries PackageManager,
 * builds sorted rows and posts a second instance through the Handler. The second instance checks
 * that the dialog is still open, adds the rows, shows the list and wires the save button.
 */
package com.fennerix.app.include;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.fennerix.app.fragments.SettingsResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AppListLoader implements Runnable {
    // Dispatch tag: 1 = apply the loaded rows back on the main thread, 0 = load on a worker.
    public final int mode;
    public final Activity activity;
    public final LinkedHashSet selectedPackages;
    /**
     * Typed as Object because it holds the Handler in mode 0 and the extra row list in mode 1; run
     * casts it according to mode.
     */
    public final Object workerState;
    public final AlertDialog dialog;
    public final ArrayList rows;
    public final ArrayList loadedRows;
    public final BaseAdapter adapter;
    public final ProgressBar progressBar;
    public final ListView listView;
    public final EditText searchInput;
    public final SettingsResultCallback settingsHolder;

    // Worker entry point: loads the launcher apps on a background thread.
    public AppListLoader(Activity activity, LinkedHashSet selectedPackages, Handler handler, AlertDialog dialog, ArrayList rows, ArrayList loadedRows, BaseAdapter adapter, ProgressBar progressBar, ListView listView, EditText searchInput, SettingsResultCallback settingsHolder) {
        this.mode = 0;
        this.activity = activity;
        this.selectedPackages = selectedPackages;
        this.workerState = handler;
        this.dialog = dialog;
        this.rows = rows;
        this.loadedRows = loadedRows;
        this.adapter = adapter;
        this.progressBar = progressBar;
        this.listView = listView;
        this.searchInput = searchInput;
        this.settingsHolder = settingsHolder;
    }

    // Apply entry point: shows the loaded rows on the main thread.
    public AppListLoader(Activity activity, AlertDialog dialog, ArrayList rows, ArrayList loadedRows, ArrayList workerRows, BaseAdapter adapter, ProgressBar progressBar, ListView listView, EditText searchInput, LinkedHashSet selectedPackages, SettingsResultCallback settingsHolder) {
        this.mode = 1;
        this.activity = activity;
        this.dialog = dialog;
        this.rows = rows;
        this.loadedRows = loadedRows;
        this.workerState = workerRows;
        this.adapter = adapter;
        this.progressBar = progressBar;
        this.listView = listView;
        this.searchInput = searchInput;
        this.selectedPackages = selectedPackages;
        this.settingsHolder = settingsHolder;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ArrayList loadedRows = new ArrayList();
                try {
                    PackageManager pm = this.activity.getPackageManager();
                    // Only activities answering MAIN with the LAUNCHER category are listed, so
                    // apps without a launcher entry do not appear.
                    Intent probe = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");
                    Set seen = new LinkedHashSet();
                    for (ResolveInfo resolveInfo : pm.queryIntentActivities(probe, 0)) {
                        ApplicationInfo info = resolveInfo.activityInfo.applicationInfo;
                        // seen.add returns false for a package already listed, so an app with
                        // several launcher activities yields one row; this app itself is left out.
                        if (seen.add(info.packageName) && !info.packageName.equals(this.activity.getPackageName())) {
                            String label;
                            Drawable icon;
                            try {
                                label = pm.getApplicationLabel(info).toString();
                                icon = pm.getApplicationIcon(info);
                            } catch (Exception ignored) {
                                continue;
                            }
                            // A row starts checked when its package is already in the selection.
                            loadedRows.add(new AppPickerDialog.Row(info.packageName, label, icon, this.selectedPackages.contains(info.packageName)));
                        }
                    }
                    Collections.sort(loadedRows, new RowLabelComparator());
                } catch (Exception ignored2) {
                }
                ((Handler) this.workerState).post(new AppListLoader(this.activity, this.dialog, this.rows, loadedRows, this.loadedRows, this.adapter, this.progressBar, this.listView, this.searchInput, this.selectedPackages, this.settingsHolder));
                return;
            default:
                ArrayList workerRows = (ArrayList) this.workerState;
                // The dialog may have closed or the activity finished during the load; then the
                // rows are thrown away and no view is touched.
                if (!this.activity.isFinishing() && this.dialog.isShowing()) {
                    this.rows.addAll(this.loadedRows);
                    workerRows.addAll(this.loadedRows);
                    this.adapter.notifyDataSetChanged();
                    // The spinner hides and the list appears, and search stays disabled until
                    // rows exist.
                    this.progressBar.setVisibility(View.GONE);
                    this.listView.setVisibility(View.VISIBLE);
                    this.searchInput.setEnabled(true);
                    // A click listener set on the button view stops the dialog from closing by
                    // itself, so the dialog stays open until the listener dismisses it, and saving
                    // only works once the rows have loaded.
                    this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new SaveSelectedAppsListener(this.selectedPackages, this.settingsHolder, this.dialog));
                    return;
                }
                return;
        }
    }
}
