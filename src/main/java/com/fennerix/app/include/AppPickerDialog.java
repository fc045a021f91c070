/*
 * Shows a dialog for choosing apps by package name, seeded from a newline-separated string of
 * packages already chosen. The view tree is built in code: a filter field that starts disabled
 * with a loading hint, a spinner, and a list that starts hidden. Three collections are shared by
 * reference: allRows holds every app row, visibleRows holds the rows matching the filter and backs
 * the adapter, and selectedPackages holds the chosen packages. The filter watcher rebuilds
 * visibleRows and the click listener toggles rows. AppListLoader runs on a background executor and
 * is given the dialog, views, collections and a main-thread Handler.
 */
package com.fennerix.app.include;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.fennerix.app.fragments.SettingsResultCallback;

import de.blinkt.openvpn.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppPickerDialog {
    public interface OnPicked {}

    /**
     * Multiplies by the display density and truncates toward zero, e.g. 12 dp at density 1.75
     * gives 21.0 and so 21, and 10 dp at 1.33 gives 13.3 and so 13.
     */
    public static int dpToPx(Activity activity, int dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density);
    }

    public static void showPickerDialog(FragmentActivity activity, String title, String currentValues, SettingsResultCallback callback) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dpToPx(activity, 12);
        root.setPadding(pad, pad, pad, 0);

        EditText filter = new EditText(activity);
        filter.setHint(R.string.loading_apps);
        filter.setSingleLine(true);
        filter.setTextColor(Color.rgb(32, 33, 36));
        filter.setHintTextColor(Color.rgb(95, 99, 104));
        filter.setBackgroundResource(R.drawable.dialog_input);
        filter.setPadding(pad, pad, pad, pad);
        // Typing stays blocked until the field is enabled again, which is why the hint is a
        // loading message rather than a search prompt.
        filter.setEnabled(false);
        root.addView(filter);

        ProgressBar progress = new ProgressBar(activity);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER;
        progressParams.topMargin = dpToPx(activity, 24);
        progressParams.bottomMargin = dpToPx(activity, 24);
        progress.setLayoutParams(progressParams);
        root.addView(progress);

        ListView list = new ListView(activity);
        list.setDivider(null);
        list.setDividerHeight(0);
        list.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(activity, 380)));
        list.setVisibility(View.GONE);
        root.addView(list);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(root)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .show();
        // The dialog's buttons exist only after show(), so the accent colour can only be applied
        // here.
        int accent = Color.rgb(48, 63, 159);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accent);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accent);

        LinkedHashSet<String> selectedPackages = new LinkedHashSet<>();
        // The regex splits on a newline together with any whitespace around it, then each part is
        // trimmed and blanks are skipped; e.g. "a\n b \n\na" gives a, b, a, and the LinkedHashSet
        // keeps first-seen order and drops the repeat, leaving [a, b].
        for (String app : currentValues.split("\\s*\n\\s*")) {
            if (!app.trim().isEmpty()) {
                selectedPackages.add(app.trim());
            }
        }

        ArrayList<Row> allRows = new ArrayList<>();
        ArrayList<Row> visibleRows = new ArrayList<>();
        // The adapter reads visibleRows directly, so every change to that list must be followed by
        // notifyDataSetChanged.
        android.widget.BaseAdapter adapter = new android.widget.BaseAdapter() {
            @Override public int getCount() {
                return visibleRows.size();
            }

            @Override public Object getItem(int position) {
                return visibleRows.get(position);
            }

            @Override public long getItemId(int position) {
                return position;
            }

            @Override public View getView(int position, View view, ViewGroup parent) {
                LinearLayout row;
                // A recycled view already has the icon, label and check box children with the ids
                // looked up below, so only a new row builds them.
                if (view instanceof LinearLayout) {
                    row = (LinearLayout) view;
                } else {
                    row = new LinearLayout(activity);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    int rowPad = dpToPx(activity, 10);
                    row.setPadding(rowPad, rowPad, rowPad, rowPad);

                    ImageView icon = new ImageView(activity);
                    icon.setId(android.R.id.icon);
                    int size = dpToPx(activity, 40);
                    row.addView(icon, new LinearLayout.LayoutParams(size, size));

                    TextView label = new TextView(activity);
                    label.setId(android.R.id.text1);
                    label.setTextColor(Color.rgb(32, 33, 36));
                    label.setTextSize(15);
                    label.setSingleLine(true);
                    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    labelParams.leftMargin = dpToPx(activity, 14);
                    row.addView(label, labelParams);

                    CheckBox check = new CheckBox(activity);
                    check.setId(android.R.id.checkbox);
                    // The check box takes neither clicks nor focus, so a tap anywhere on the row
                    // reaches the list's item click listener, and the box only mirrors
                    // Row.checked.
                    check.setClickable(false);
                    check.setFocusable(false);
                    row.addView(check);
                }

                Row appRow = visibleRows.get(position);
                ((ImageView) row.findViewById(android.R.id.icon)).setImageDrawable(appRow.icon);
                ((TextView) row.findViewById(android.R.id.text1)).setText(appRow.label);
                ((CheckBox) row.findViewById(android.R.id.checkbox)).setChecked(appRow.checked);
                return row;
            }
        };

        list.setAdapter(adapter);
        // The listener is given visibleRows rather than allRows because click positions refer to
        // the filtered list.
        list.setOnItemClickListener(new AppRowClickListener(visibleRows, selectedPackages, adapter));

        filter.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override public void afterTextChanged(Editable editable) {
                // The query and each label are lower-cased with the default locale, so matching is
                // a case-insensitive substring test; an empty query restores every row in allRows
                // order, and e.g. "cam" keeps both "Camera" and "Webcam".
                String query = editable.toString().trim().toLowerCase(Locale.getDefault());
                visibleRows.clear();
                for (Row row : allRows) {
                    if (query.isEmpty() || row.label.toLowerCase(Locale.getDefault()).contains(query)) {
                        visibleRows.add(row);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Views may only be touched on the main thread, so the loader gets a Handler on the main
        // looper along with every view and collection it works with.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        ExecutorService loader = Executors.newSingleThreadExecutor();
        loader.execute(new AppListLoader(activity, selectedPackages, mainHandler, dialog, allRows, visibleRows, adapter, progress, list, filter, callback));
        // Shut down once the load is queued, so its thread ends when the load is done.
        loader.shutdown();
    }

    /**
     * One app entry in the picker; checked is its only mutable field and is what getView draws
     * into the check box.
     */
    public static final class Row {
        public final String packageName;
        public final String label;
        public final Drawable icon;
        public boolean checked;

        public Row(String packageName, String label, Drawable icon, boolean checked) {
            this.packageName = packageName;
            this.label = label;
            this.icon = icon;
            this.checked = checked;
        }
    }
}
