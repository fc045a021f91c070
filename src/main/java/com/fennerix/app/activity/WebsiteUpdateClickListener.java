/*
 * Drives the update screen's main button through state held in WebsiteUpdateActivity; any other
 * mode closes the screen. With no download yet, it enqueues the file in the system
 * DownloadManager, saves its id and file name in prefs and posts progressChecker to the handler.
 * Once readyToInstall is true, the same button rechecks the file, asks for install permission when
 * needed and opens the package installer. Failures hand a status string to resetDownload or set it
 * on statusText.
 */
package com.fennerix.app.activity;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import java.util.UUID;

/** Click handler of {@link WebsiteUpdateActivity}: mode 0 is the download/install button, any other mode closes the screen. */
public final class WebsiteUpdateClickListener implements View.OnClickListener {
    private final WebsiteUpdateActivity activity;
    /**
     * 0 for the action button, any other value for the cancel button.
     */
    private final int mode;

    public WebsiteUpdateClickListener(WebsiteUpdateActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        WebsiteUpdateActivity a = activity;
        switch (mode) {
            case 0:
                // actionButton
                if (a.readyToInstall) {
                    // Install state: the downloaded file is checked again before it is handed to the installer.
                    if (!a.isDownloadedUpdateValid()) {
                        // A file that fails isDownloadedUpdateValid is never passed to the
                        // installer.
                        a.resetDownload(2132018314);
                    } else {
                        try {
                            // canRequestPackageInstalls exists only from API 26, so older versions
                            // go straight to the installer.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                    && !a.getPackageManager().canRequestPackageInstalls()) {
                                // Android 8+ needs the per-app permission to install packages first.
                                a.statusText.setText(2132018315);
                                // Opens this package's install-permission settings; the user must
                                // tap again afterwards, as nothing here resumes the install.
                                a.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                        Uri.parse("package:" + a.getPackageName())));
                            } else {
                                // Null means the download manager has no successfully finished
                                // file for downloadId.
                                Uri installUri = a.downloadManager.getUriForDownloadedFile(a.downloadId);
                                if (installUri == null) {
                                    a.resetDownload(2132018310);
                                } else {
                                    // The read-grant flag lets the installer open the download's
                                    // content URI.
                                    a.startActivity(new Intent(Intent.ACTION_VIEW)
                                            .setDataAndType(installUri, "application/vnd.android.package-archive")
                                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                                }
                            }
                        } catch (RuntimeException e) {
                            // Any RuntimeException, such as no activity to handle an intent, only
                            // changes the status text.
                            a.statusText.setText(2132018253);
                        }
                    }
                } else if (a.downloadId == 0 && a.downloadManager != null) {
                    // Idle: enqueue the download under a unique file name and start polling its progress.
                    try {
                        // Reached only when downloadId is 0 and downloadManager exists; otherwise
                        // the tap does nothing. The random UUID keeps each file name distinct from
                        // earlier downloads in the same folder.
                        String localFileName = "zyro-update-" + UUID.randomUUID() + ".apk";
                        DownloadManager.Request request = new DownloadManager.Request(a.updateUri)
                                .setTitle(a.getString(2132018250))
                                .setMimeType("application/vnd.android.package-archive")
                                .setAllowedOverRoaming(false)
                                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                                .setDestinationInExternalFilesDir(a, Environment.DIRECTORY_DOWNLOADS, localFileName);
                        a.downloadId = a.downloadManager.enqueue(request);
                        // Id and file name are stored under "id" and "file"; apply() writes them
                        // asynchronously.
                        a.prefs.edit().putLong("id", a.downloadId).putString("file", localFileName).apply();
                        // Disabled so a second tap cannot enqueue another download while
                        // progressChecker polls.
                        a.actionButton.setEnabled(false);
                        a.handler.post(a.progressChecker);
                    } catch (RuntimeException e) {
                        // Failures building or enqueuing the request go to resetDownload with a
                        // status string.
                        a.resetDownload(2132018310);
                    }
                }
                break;
            default:
                // cancelButton
                a.finish();
        }
    }
}
