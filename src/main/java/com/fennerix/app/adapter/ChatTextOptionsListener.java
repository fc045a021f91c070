/*
 * Click handler for the buttons of a chat text options dialog. Mode 0 copies the message text to
 * the clipboard and shows a toast. Any other mode opens the system share chooser with the text.
 * Both paths then dismiss the dialog, using the activity and AppFunctions taken from the given
 * ChatAdapter.
 */
package com.fennerix.app.adapter;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fennerix.app.activity.ActivityChat;

public final class ChatTextOptionsListener implements View.OnClickListener {
    public final ChatAdapter adapter;
    public final Dialog dialog;
    public final String text;
    public final int mode;

    public ChatTextOptionsListener(ChatAdapter chatAdapter, String text, Dialog dialog, int mode) {
        this.mode = mode;
        this.adapter = chatAdapter;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            // The clip is plain text labelled "copy" and replaces whatever was on the primary
            // clip.
            case 0: {
                // Copy the message text to the clipboard
                ActivityChat activity = adapter.activity;
                ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("copy", text));
                adapter.functions.showToast(activity.getResources().getString(2132017392));
                this.dialog.dismiss();
                return;
            }
            default: {
                // Share the message text
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                ActivityChat activity = adapter.activity;
                activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(2132018142)));
                this.dialog.dismiss();
                return;
            }
        }
    }
}
