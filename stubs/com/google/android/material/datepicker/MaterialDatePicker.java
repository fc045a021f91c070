/*
 * Stand-in for Material Components' com.google.android.material.datepicker.MaterialDatePicker,
 * reduced to the short-named members that DialogClickAction's input-mode toggle touches. The app
 * never builds a picker (no caller creates one), so this holds the state those members name:
 * g1 = confirm button, e1 = header toggle, T0 = input mode (0 calendar, 1 text), l0() = the date
 * selector, p0(toggle) = refresh the toggle's description, o0() = redraw for the current mode.
 */
package com.google.android.material.datepicker;

import android.widget.Button;

import com.google.android.material.internal.CheckableImageButton;

public class MaterialDatePicker {
    public Button g1;
    public CheckableImageButton e1;
    public int T0;
    private DateSelector dateSelector;

    /** getDateSelector */
    public final DateSelector l0() {
        return dateSelector;
    }

    /** Describes the header toggle by the mode it switches to. */
    public final void p0(CheckableImageButton toggle) {
        toggle.setContentDescription(T0 == 1 ? "Switch to calendar input mode" : "Switch to text input mode");
    }

    /** Redraws for the current input mode: the toggle shows checked in text mode. */
    public final void o0() {
        if (e1 != null) e1.setChecked(T0 == 1);
    }
}
