/*
 * Orders app picker rows alphabetically ignoring case, for example "apple" before "Banana"; equal
 * labels keep their order because Collections.sort is stable.
 */
package com.fennerix.app.include;

import java.util.Comparator;

// Sorts app rows by label, ignoring case.
public final class RowLabelComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        AppPickerDialog.Row row1 = (AppPickerDialog.Row) o1;
        AppPickerDialog.Row row2 = (AppPickerDialog.Row) o2;
        return row1.label.compareToIgnoreCase(row2.label);
    }
}
