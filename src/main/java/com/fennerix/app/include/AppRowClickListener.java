/*
 * Shares the row list, the selected set and the adapter with the app picker, so a click changes
 * the state that the save button later reads.
 */
package com.fennerix.app.include;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;

// Toggles the clicked app row and keeps the set of selected packages in sync.
public final class AppRowClickListener implements AdapterView.OnItemClickListener {
    public final ArrayList rows;
    public final LinkedHashSet selected;
    public final BaseAdapter adapter;

    public AppRowClickListener(ArrayList rows, LinkedHashSet selected, BaseAdapter adapter) {
        this.rows = rows;
        this.selected = selected;
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes rows directly, so rows must be the same list the adapter shows, in
        // the same order. The LinkedHashSet keeps packages in the order they were checked.
        AppPickerDialog.Row row = (AppPickerDialog.Row) rows.get(position);
        boolean wasChecked = row.checked;
        String packageName = row.packageName;
        row.checked = !wasChecked;
        if (!wasChecked) {
            selected.add(packageName);
        } else {
            selected.remove(packageName);
        }
        adapter.notifyDataSetChanged();
    }
}
