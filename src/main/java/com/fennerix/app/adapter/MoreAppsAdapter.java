/*
 * Lists other apps with an icon, a name, an optional reward-day count and one action button whose
 * label, colours and click target depend on whether the app is installed on this device.
 * onBindViewHolder works out a package name, checks it with the PackageManager, and then routes taps
 * on the card and the button to the listener's onOpen or onInstall. The adapter never opens or installs
 * anything itself; that is left to the OnAppActionListener passed in.
 */
package com.fennerix.app.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.fennerix.app.R;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.list.MoreAppList;

import java.util.ArrayList;
import java.util.List;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.ViewHolder> {

    /**
     * Callbacks for row taps: onOpen is used for installed apps and onInstall for all others.
     */
    public interface OnAppActionListener {

        void onOpen(MoreAppList app);

        void onInstall(MoreAppList app);

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final MaterialCardView card;
        public final MaterialTextView nameText, countText;
        public final MaterialButton actionButton;
        public final ImageView icon;

        public ViewHolder(View view) {
            super(view);
            this.card = view.findViewById(R.id.cardView);
            this.nameText = view.findViewById(R.id.nameText);
            this.countText = view.findViewById(R.id.countText);
            this.actionButton = view.findViewById(R.id.actionButton);
            this.icon = view.findViewById(R.id.iconView);
        }

    }

    public final Activity activity;
    public final List apps;
    public final OnAppActionListener listener;
    public final AppFunctions functions;
    public final PackageManager packageManager;

    public MoreAppsAdapter(FragmentActivity activity, ArrayList apps, OnAppActionListener listener) {
        this.activity = activity;
        this.apps = apps;
        this.listener = listener;
        this.functions = new AppFunctions(activity);
        this.packageManager = activity.getPackageManager();
    }

    @Override
    public final int getItemCount() {
        return apps.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull ViewHolder vh, int position) {
        final MoreAppList app = (MoreAppList) apps.get(position);

        // Icons are decoded at 160 by 160 pixels with GIF animation turned off.
        Glide.with(activity)
                .load(app.getImage())
                .diskCacheStrategy(DiskCacheStrategy.a)
                .override(160, 160)
                .set(GifOptions.DISABLE_ANIMATION, Boolean.TRUE)
                .l(R.drawable.placeholder)
                .into(vh.icon);

        vh.nameText.setText(app.getName());

        String packageName = app.getPackageName();

        // Fall back to the package id found in the store link
        if (packageName.isEmpty() && app.getLink() != null) {
            // Example: a link whose query ends in "id=com.example.app&hl=en" gives
            // "com.example.app", taking the text after "id=" up to the first "&".
            if (app.getLink().contains("id=")) {
                packageName = app.getLink().substring(app.getLink().indexOf("id=") + 3);

                if (packageName.contains("&")) {
                    packageName = packageName.substring(0, packageName.indexOf("&"));
                }
            } else if (!app.getLink().contains("://") && app.getLink().contains(".")) {
                packageName = app.getLink().trim();
            }
        }

        // A reward-day count that is missing or not a whole number, for example null or "12 days",
        // becomes 0, which hides the count and changes the button labels below.
        int count = 0;

        try {
            count = Integer.parseInt(app.getRewardDays());
        } catch (Exception e) {
            count = 0;
        }

        if (count > 0) {
            vh.countText.setVisibility(View.VISIBLE);
            // The count is used both to pick the plural form and as the format argument.
            vh.countText.setText(activity.getResources().getQuantityString(R.plurals.more_apps_files_count, count, count));
        } else {
            // Visibility is set in both branches because holders are reused across rows.
            vh.countText.setVisibility(View.GONE);
        }

        boolean installed = false;

        // An empty package name skips the lookup, so the app counts as not installed, which is
        // also the outcome when getPackageInfo throws NameNotFoundException.
        if (!packageName.isEmpty()) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        }

        // Installed and claimed shows a disabled run label, with only the card calling onOpen.
        // Installed with reward days shows download, and installed without them shows open. Not
        // installed shows install, or install and download when there are reward days, with both
        // targets calling onInstall.
        if (installed) {
            if (app.isClaimed()) {
                vh.actionButton.setText(R.string.run);
                vh.actionButton.setBackgroundColor(Color.parseColor("#2221F3B6"));
                vh.actionButton.setTextColor(Color.parseColor("#21F3B6"));
                // A disabled button ignores taps, so a listener left on it from a previous row
                // cannot fire; the card still calls onOpen.
                vh.actionButton.setEnabled(false);
                vh.card.setOnClickListener(new MoreAppActionClickListener(this, app, 0));
            } else {
                if (count > 0) {
                    vh.actionButton.setText(R.string.download);
                    vh.actionButton.setBackgroundColor(Color.parseColor("#0CB84B"));
                    vh.actionButton.setTextColor(Color.WHITE);
                    vh.actionButton.setEnabled(true);
                    vh.actionButton.setOnClickListener(new MoreAppActionClickListener(this, app, 3));
                    vh.card.setOnClickListener(new MoreAppActionClickListener(this, app, 4));
                } else {
                    vh.actionButton.setText(R.string.open);
                    vh.actionButton.setBackgroundColor(Color.parseColor("#3300E5FF"));
                    vh.actionButton.setTextColor(Color.parseColor("#00E5FF"));
                    vh.actionButton.setEnabled(true);
                    vh.actionButton.setOnClickListener(new MoreAppActionClickListener(this, app, 5));
                    vh.card.setOnClickListener(new MoreAppActionClickListener(this, app, 6));
                }
            }
        } else {
            vh.actionButton.setText(count > 0 ? R.string.install_and_download : R.string.install);
            vh.actionButton.setBackgroundColor(Color.parseColor("#00E5FF"));
            vh.actionButton.setTextColor(Color.parseColor("#06121A"));
            vh.actionButton.setEnabled(true);
            vh.actionButton.setOnClickListener(new MoreAppActionClickListener(this, app, 1));
            vh.card.setOnClickListener(new MoreAppActionClickListener(this, app, 2));
        }
    }

    @NonNull
    @Override
    public final ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_more_app, parent, false));
    }

}
