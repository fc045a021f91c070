/*
 * A click listener for dialog controls, where the action decides the type of target: a
 * BottomSheetDialog for actions 0 and 1, a MaterialDatePicker for any other code. Actions 0 and 1
 * behave identically.
 */
package com.fennerix.app.fragments;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.datepicker.MaterialDatePicker;

/**
 * Shared click listener.
 * <ul>
 *   <li>actions 0 and 1 — dismiss the bottom sheet.</li>
 *   <li>other actions — toggle the date picker's input mode and refresh it.</li>
 * </ul>
 */
public final class DialogClickAction implements View.OnClickListener {
    public final int action;
    public final Object target;

    public DialogClickAction(Object target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                ((BottomSheetDialog) target).dismiss();
                break;
            }
            case 1: {
                ((BottomSheetDialog) target).dismiss();
                break;
            }
            default: {
                // Toggle the picker's input mode and re-render it.
                MaterialDatePicker picker = (MaterialDatePicker) target;
                // This reaches into the picker's short-named members. T0 becomes 0 when it was 1,
                // and becomes 1 for any other value, so 0 gives 1 and 2 also gives 1.
                picker.g1.setEnabled(picker.l0().w0());
                picker.e1.toggle();
                picker.T0 = (picker.T0 == 1) ? 0 : 1;
                picker.p0(picker.e1);
                picker.o0();
                break;
            }
        }
    }
}
