/*
 * Downloads an app update from a URI passed as the intent data and installs it only after the file
 * passes checks. onCreate closes the screen if UpdateDestination.parseAllowedUri refuses the URI.
 * Otherwise it builds a plain layout in code and restores any pending download id from the
 * "website_download" preferences. While the screen is resumed, progressChecker polls
 * DownloadManager every 1.5 seconds. A finished file must pass isDownloadedUpdateValid before the
 * button switches to install. Every failure goes through resetDownload, which removes the download
 * and clears the stored state. Button clicks are handled by WebsiteUpdateClickListener.
 */
package com.fennerix.app.activity;

import android.app.DownloadManager;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.fennerix.app.R;
import com.fennerix.app.include.UpdateDestination;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public final class WebsiteUpdateActivity extends AppCompatActivity {

    /**
     * Uses the main looper so every poll runs on the UI thread and can update the views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public TextView statusText;
    public Button actionButton;
    public DownloadManager downloadManager;
    public SharedPreferences prefs;
    public Uri updateUri;
    /**
     * Zero means no download is tracked. The id is restored from prefs in onCreate and set back to
     * zero by resetDownload.
     */
    public long downloadId;
    /**
     * Set only when a finished download passes validation. Once set, polling stops.
     */
    public boolean readyToInstall;
    public final Runnable progressChecker = new Runnable() {
        @Override public final void run() {
            // Queries the single download by id. If no row comes back, it counts as a failure.
            if (downloadId != 0L && downloadManager != null) {
                try { try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId))) {
                    if (cursor != null && cursor.moveToFirst()) { int state = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                        // A successful download is accepted only after validation. If it fails
                        // validation, it is removed and the invalid-file message is shown.
                        if (state == DownloadManager.STATUS_SUCCESSFUL) { if (isDownloadedUpdateValid()) { readyToInstall = true; statusText.setText(R.string.update_downloaded); actionButton.setText(R.string.update_install); actionButton.setEnabled(true); } else resetDownload(R.string.update_file_invalid); }
                        else if (state == DownloadManager.STATUS_FAILED) resetDownload(R.string.update_failed); else statusText.setText(state == DownloadManager.STATUS_PAUSED ? R.string.update_paused : R.string.update_downloading); }
                    else resetDownload(R.string.update_failed); } } catch (RuntimeException error) { resetDownload(R.string.update_failed); } }
            // Reschedules itself every 1500 ms until the activity finishes, the file is ready, or
            // a reset sets downloadId to zero. So a poll that triggered a reset posts nothing
            // further.
            if (!isFinishing() && !readyToInstall && downloadId != 0L) handler.postDelayed(this, 1500L); } };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A refused or missing URI closes the screen before any views or download state are set
        // up.
        updateUri = UpdateDestination.parseAllowedUri(getIntent().getDataString()); if (updateUri == null) { finish(); return; }
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE); prefs = getSharedPreferences("website_download", MODE_PRIVATE);
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); int padding = (int) (24 * getResources().getDisplayMetrics().density); root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this); title.setText(R.string.update_download_app); title.setTextSize(22); root.addView(title);
        statusText = new TextView(this); statusText.setText(R.string.update_ready_to_download); root.addView(statusText);
        actionButton = new Button(this); actionButton.setText(R.string.update_start_download); actionButton.setOnClickListener(new WebsiteUpdateClickListener(this, 0)); root.addView(actionButton);
        Button close = new Button(this); close.setText(android.R.string.cancel); close.setOnClickListener(new WebsiteUpdateClickListener(this, 1)); root.addView(close);
        // A stored id means an earlier download is still tracked, so the start button stays
        // disabled until polling resolves it.
        setContentView(root); downloadId = prefs.getLong("id", 0L); if (downloadId != 0L) actionButton.setEnabled(false);
    }

    /**
     * Polling runs only while the screen is visible, and onPause removes any pending run. prefs is
     * null when onCreate returned early on a refused URI, so resuming in that case starts nothing.
     */
    @Override public final void onResume() { super.onResume(); if (prefs != null && downloadId != 0L) handler.post(progressChecker); }
    @Override public final void onPause() { handler.removeCallbacks(progressChecker); super.onPause(); }

    /**
     * Cancels polling and removes the download. It then clears every key in the preferences file,
     * both the id and the file name, so the next start begins from scratch.
     */
    public final void resetDownload(@StringRes int message) { handler.removeCallbacks(progressChecker); if (downloadManager != null && downloadId != 0L) { try { downloadManager.remove(downloadId); } catch (RuntimeException ignored) { } } downloadId = 0L; readyToInstall = false; prefs.edit().clear().apply(); statusText.setText(message); actionButton.setText(R.string.update_start_download); actionButton.setEnabled(true); }

    // The download must be a newer version of this package signed by the same signers
    public final boolean isDownloadedUpdateValid() {
        // The stored file name must match the fixed pattern, which has no path separators, before
        // it is joined to the app's downloads directory.
        try { String name = prefs.getString("file", ""); if (!name.matches("zyro-update-[a-f0-9-]+\\.apk")) return false;
            File downloadsDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS); if (downloadsDir == null) return false; File downloaded = new File(downloadsDir, name);
            // API 28 and above read signing certificates. Older versions fall back to the legacy
            // signatures field.
            int sdk = Build.VERSION.SDK_INT; int flags = sdk >= Build.VERSION_CODES.P ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
            PackageInfo apk = getPackageManager().getPackageArchiveInfo(downloaded.getAbsolutePath(), flags); PackageInfo installed = getPackageManager().getPackageInfo(getPackageName(), flags);
            // The archive must name this package and have a strictly higher version code. For
            // example, with version 42 installed, a downloaded 42 returns false and only 43 or
            // higher passes.
            if (apk == null || !getPackageName().equals(apk.packageName) || (sdk >= Build.VERSION_CODES.P ? apk.getLongVersionCode() : apk.versionCode) <= (sdk >= Build.VERSION_CODES.P ? installed.getLongVersionCode() : installed.versionCode)) return false;
            Signature[] updateSigners = sdk >= Build.VERSION_CODES.P ? apk.signingInfo.getApkContentsSigners() : apk.signatures; Signature[] installedSigners = sdk >= Build.VERSION_CODES.P ? installed.signingInfo.getApkContentsSigners() : installed.signatures;
            // Both signer sets must be non-empty and equal, regardless of order. Any exception,
            // such as a missing package entry, returns false.
            return updateSigners != null && installedSigners != null && updateSigners.length > 0 && new HashSet<>(Arrays.asList(updateSigners)).equals(new HashSet<>(Arrays.asList(installedSigners)));
        } catch (Exception ignored) { return false; } }
}
