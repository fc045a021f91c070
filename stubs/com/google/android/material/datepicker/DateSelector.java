/*
 * Stand-in for Material Components' com.google.android.material.datepicker.DateSelector, reduced to
 * the member the app calls under its short name: w0() = isSelectionComplete.
 */
package com.google.android.material.datepicker;

public interface DateSelector {
    /** isSelectionComplete */
    boolean w0();
}
