/*
 * One listener class serves two screens, and the action decides the type of code. For action 0
 * code is a BottomSheetDialog on the home screen; for any other action it is a one-element String
 * array on the more screen. The casts assume the fragment and code match the action, and a
 * mismatched pair throws ClassCastException when clicked.
 */
package com.fennerix.app.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennerix.app.R;

/**
 * Shared click listener.
 * <ul>
 *   <li>action 0 — dismiss the bottom sheet, then run {@link HomeFragment#onMainButtonClicked()}.</li>
 *   <li>other actions — copy the string held in {@code code[0]} to the clipboard, or do nothing if it is empty.</li>
 * </ul>
 */
public final class ClickCopyAction implements View.OnClickListener {
    public final int action;
    public final Fragment fragment;
    public final Object code;

    public ClickCopyAction(Fragment fragment, Object code, int action) {
        this.fragment = fragment;
        this.code = code;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                HomeFragment home = (HomeFragment) fragment;
                ((BottomSheetDialog) code).dismiss();
                home.onMainButtonClicked();
                break;
            }
            default: {
                MoreFragment more = (MoreFragment) fragment;
                // The array is read at click time, not at construction. So the value
                // ReferralResultHandler later writes into held[0] is the one copied, and before
                // that write the click does nothing.
                String[] held = (String[]) code;
                if (!held[0].isEmpty()) {
                    // Any exception while getting the clipboard or setting the clip is swallowed,
                    // and the copied message is then not shown.
                    try {
                        ((ClipboardManager) more.activity.getSystemService(androidx.appcompat.app.AppCompatActivity.CLIPBOARD_SERVICE))
                                .setPrimaryClip(ClipData.newPlainText("code", held[0]));
                        more.appFunctions.showOnUiThread(more.getString(R.string.copied));
                    } catch (Exception ignored) {
                    }
                }
                break;
            }
        }
    }
}
