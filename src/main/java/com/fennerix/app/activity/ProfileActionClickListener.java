/*
 * Routes each tap on a profile-screen button to its response, chosen by the action number fixed at
 * construction. Actions 0, 1, 5, 6 and the default build dialogs whose positive buttons pass the
 * dialog's input fields to ProfileConfirmClickListener, ProfileChangeClickListener or
 * ProfileLogoutClickListener. Actions 2, 3, 4 and 7 act at once: they show a string, open another
 * screen or close this one. Shared activity state drives the dialogs: hasPassword decides whether
 * a password field is built, and userEmail is forwarded. Each EditText placed in a dialog is the
 * same object its confirm listener later reads, so it must exist before that listener is
 * constructed.
 */
package com.fennerix.app.activity;

import android.content.Intent;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import de.blinkt.openvpn.R;

/** Click handler for the buttons of {@link ProfileActivity}; {@code action} selects which button was tapped. */
public final class ProfileActionClickListener implements View.OnClickListener {
    /**
     * Activity that supplies the views, strings and account state every branch uses.
     */
    private final ProfileActivity activity;
    /**
     * Selects the branch; any value outside 0 to 7 falls through to the logout branch.
     */
    private final int action;

    public ProfileActionClickListener(ProfileActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        ProfileActivity a = activity;
        switch (action) {
            case 0:
                // send a message: a single multi-line text field
                ViewGroup container = a.createFormLayout();
                // This field is both added to the container and handed to the confirm listener,
                // which reads its text when the positive button is pressed.
                final EditText messageInput = a.createInput(a.getString(2132018030), false);
                // The multi-line flag lets Enter add a line instead of finishing input; with three
                // minimum lines and top-start gravity the field reads as a text area.
                messageInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                messageInput.setMinLines(3);
                messageInput.setGravity(Gravity.TOP | Gravity.START);
                container.addView(messageInput);
                AlertDialog.Builder builder = new AlertDialog.Builder(a);
                builder.setTitle(2132018031);
                builder.setView(container);
                builder.setPositiveButton(2132018032, new ProfileConfirmClickListener(a, messageInput, 0));
                builder.setNegativeButton(R.string.cancel, null);
                AlertDialog messageDialog = builder.create();
                // Registered before show() so the recoloring runs on this first display.
                messageDialog.setOnShowListener(new DialogThemeShowListener(a, messageDialog));
                messageDialog.show();
                break;
            case 1:
                // delete account; the password is only asked for when the account has one
                ViewGroup deleteContainer = a.createFormLayout();
                // For an account without a password the field is null and is never added; the
                // confirm listener then sends an empty password.
                final EditText deletePasswordInput = a.hasPassword
                        ? a.createInput(a.getString(2132017580), true)
                        : null;
                if (deletePasswordInput != null) {
                    deleteContainer.addView(deletePasswordInput);
                }
                builder = new AlertDialog.Builder(a);
                builder.setTitle(2132017440);
                builder.setMessage(2132017441);
                builder.setView(deleteContainer);
                builder.setPositiveButton(R.string.delete, new ProfileConfirmClickListener(a, deletePasswordInput, 1));
                builder.setNegativeButton(R.string.cancel, null);
                // This dialog is not given a DialogThemeShowListener, so it keeps the default
                // colors, as does the logout dialog.
                builder.show();
                break;
            case 2:
                // Shows a string through appFunctions only; no dialog or request is made.
                a.appFunctions.showOnUiThread(a.getString(2132018273));
                break;
            case 3:
                // upgrade
                a.startActivity(new Intent(a, ActivityBuyPack.class));
                break;
            case 4:
                // back arrow
                a.finish();
                break;
            case 5:
                // change user password
                ViewGroup passContainer = a.createFormLayout();
                // Built only when the account has a password; when null,
                // ProfileChangeClickListener reads it as an empty string.
                final EditText currentPasswordInput = a.hasPassword
                        ? a.createInput(a.getString(2132017576), true)
                        : null;
                EditText newPasswordInput = a.createInput(a.getString(2132017579), true);
                if (currentPasswordInput != null) {
                    passContainer.addView(currentPasswordInput);
                    // A 10 dp blank view separates the two fields and is only added when the first
                    // field exists, so a lone field has no leading gap.
                    LinearLayout.LayoutParams sep = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, a.dp(10));
                    View spacer = new View(a);
                    spacer.setLayoutParams(sep);
                    passContainer.addView(spacer);
                }
                passContainer.addView(newPasswordInput);
                builder = new AlertDialog.Builder(a);
                builder.setTitle(2132017314);
                builder.setView(passContainer);
                // Mode 0 makes the listener treat the second field as the new password.
                builder.setPositiveButton(2132017312, new ProfileChangeClickListener(a, currentPasswordInput, newPasswordInput, 0));
                builder.setNegativeButton(R.string.cancel, null);
                AlertDialog changePassDialog = builder.create();
                changePassDialog.setOnShowListener(new DialogThemeShowListener(a, changePassDialog));
                changePassDialog.show();
                break;
            case 6:
                // change user email
                ViewGroup emailContainer = a.createFormLayout();
                // Same rule as the current-password field: present only when hasPassword is true.
                final EditText changeEmailPasswordInput = a.hasPassword
                        ? a.createInput(a.getString(2132017580), true)
                        : null;
                EditText emailInput = a.createInput(a.getString(2132017577), false);
                if (changeEmailPasswordInput != null) {
                    emailContainer.addView(changeEmailPasswordInput);
                    LinearLayout.LayoutParams sep = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, a.dp(10));
                    View spacer = new View(a);
                    spacer.setLayoutParams(sep);
                    emailContainer.addView(spacer);
                }
                emailContainer.addView(emailInput);
                builder = new AlertDialog.Builder(a);
                builder.setTitle(2132017313);
                builder.setView(emailContainer);
                // Mode 1 makes the listener validate the second field as an e-mail address.
                builder.setPositiveButton(2132018249, new ProfileChangeClickListener(a, changeEmailPasswordInput, emailInput, 1));
                builder.setNegativeButton(R.string.cancel, null);
                AlertDialog changeEmailDialog = builder.create();
                changeEmailDialog.setOnShowListener(new DialogThemeShowListener(a, changeEmailDialog));
                changeEmailDialog.show();
                break;
            case 7:
                // forgot password
                Intent i = new Intent(a, ForgotPasswordActivity.class);
                // The current address travels under the "email" extra.
                i.putExtra("email", a.userEmail);
                a.startActivity(i);
                break;
            default:
                // logout
                builder = new AlertDialog.Builder(a);
                builder.setTitle(2132017671);
                builder.setMessage(2132017679);
                // Logout runs only from this dialog's positive button, never directly from the
                // tap.
                builder.setPositiveButton(2132017671, new ProfileLogoutClickListener(a));
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
        }
    }
}
