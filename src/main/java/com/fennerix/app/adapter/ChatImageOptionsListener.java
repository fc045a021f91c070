/*
 * Click handler for the buttons of a chat image options dialog. The buttons use the adapter's
 * url, fileName and title, which the image click or long-click listeners set before the dialog
 * opened. Mode 0 starts the adapter's Downloading task with url. Other modes share the
 * stored file from a FenneRix folder under the public Downloads directory, or start that same
 * download when no such file exists yet.
 */
package com.fennerix.app.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import com.fennerix.app.activity.ActivityChat;

import java.io.File;

public final class ChatImageOptionsListener implements View.OnClickListener {
    public final ChatAdapter adapter;
    public final Dialog dialog;
    public final int mode;

    public ChatImageOptionsListener(ChatAdapter chatAdapter, Dialog dialog, int mode) {
        this.mode = mode;
        this.adapter = chatAdapter;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                // Download the image
                dialog.dismiss();
                // Downloading is an inner class, so it is created on this adapter instance and can
                // read its state.
                adapter.new Downloading().execute(adapter.url);
                return;
            }
            default: {
                // Share the image, downloading it first if it is not stored yet
                dialog.dismiss();
                // The path is the Downloads directory, a separator, "/FenneRix/", a separator, then
                // fileName plus ".jpg". fileName is a date with its punctuation turned into
                // underscores.
                StringBuilder builder = new StringBuilder()
                        .append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
                String separator = File.separator;
                String path = builder.append(separator).append("/FenneRix/").append(separator)
                        .append(adapter.fileName).append(".jpg").toString();
                // The checked path and the shared path are built the same way, so the file found
                // here is the one that gets shared.
                if (new File(path).exists()) {
                    ActivityChat activity = adapter.activity;
                    String sharePath = new StringBuilder()
                            .append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS))
                            .append(separator).append("/FenneRix/").append(separator)
                            .append(adapter.fileName).append(".jpg").toString();
                    // The app's FileProvider Uri for the file goes into EXTRA_STREAM, with a text
                    // caption naming the sender; the flag grants the receiving app read access.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(sharePath));
                    if (uri != null) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, "A Photo From : " + adapter.title);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.setType("image/jpeg");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(Intent.createChooser(intent, "Share this Image using"));
                    } else {
                        adapter.functions.showToast(activity.getResources().getString(2132017504));
                    }
                } else {
                    // When the file is missing, this tap only starts the download and shares
                    // nothing in this call.
                    adapter.new Downloading().execute(adapter.url);
                }
                return;
            }
        }
    }
}
