/*
 * Binds a list of VPN server entries into RecyclerView rows. Each row shows the server image
 * through Glide, a title that reformats a trailing ping found in the name, and badges for premium
 * and VLESS entries. Tapping a row's card hands the row position to ListItemClickListener in mode
 * 2. That listener reads back this adapter's public servers and functions fields to connect. The
 * servers list is the one passed to the constructor, stored by reference.
 */
package com.fennerix.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.fennerix.app.R;
import com.fennerix.app.fragments.HomeCallbacks;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.list.VpnServerList;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VpnServerAdapter extends RecyclerView.Adapter<VpnServerAdapter.ViewHolder> {

    /**
     * Raw list whose elements are cast to VpnServerList on every read, so any other element type
     * fails with ClassCastException at bind or click time.
     */
    public final List servers;
    public final Activity activity;
    /**
     * Built once per adapter from the activity and callbacks, and reached by every row's click
     * listener through this field.
     */
    public final AppFunctions functions;

    public VpnServerAdapter(FragmentActivity activity, ArrayList servers, HomeCallbacks homeCallbacks) {
        this.activity = activity;
        this.servers = servers;
        this.functions = new AppFunctions(activity, homeCallbacks);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final MaterialTextView title;
        public final ImageView image;
        public final LottieAnimationView premiumAnimation;
        public final MaterialCardView card;
        public final View vlessBadge;

        public ViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.card);
            title = view.findViewById(R.id.title);
            image = view.findViewById(R.id.image);
            premiumAnimation = view.findViewById(R.id.premium_icon);
            vlessBadge = view.findViewById(R.id.vless_badge);
        }
    }

    /**
     * Inflates row_server with attachToRoot false, because RecyclerView attaches the row itself.
     */
    @NonNull
    @Override
    public VpnServerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VpnServerAdapter.ViewHolder(LayoutInflater.from(activity)
                .inflate(R.layout.row_server, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VpnServerAdapter.ViewHolder holder, final int position) {

        // The image is scaled to 96x72 and GIF animation is turned off, so an animated image shows
        // as a still frame in the row.
        Glide.with(activity)
                .load(((VpnServerList) servers.get(position)).getImage())
                .diskCacheStrategy(DiskCacheStrategy.a)
                .override(96, 72)
                .set(GifOptions.DISABLE_ANIMATION, Boolean.TRUE)
                .l(R.drawable.button_background)
                .into(holder.image);

        // A trailing "(N ms)" in the name is shown as a formatted ping
        String name = ((VpnServerList) servers.get(position)).getName();
        // The pattern finds a parenthesised number followed by optional spaces and "ms". A null
        // name is matched as an empty string, so it falls to the plain branch.
        Matcher m = Pattern.compile("\\((\\d+)\\s*ms\\)").matcher(name != null ? name : "");
        if (m.find()) {
            String base = name != null ? name : "";
            // Only a "(N ms)" at the very end is stripped. For "Paris (12 ms)", base becomes
            // "Paris" and ms is 12. If the group sits mid-name, its number is still used but the
            // text stays in the prefix.
            base = base.replaceAll("\\s*\\(\\d+\\s*ms\\)\\s*$", "");
            // The digit run must fit in an int, or parseInt throws.
            int ms = Integer.parseInt(m.group(1));
            String formatted = activity.getString(R.string.server_name_with_ping, base, ms);
            holder.title.setText(formatted);
            // ms also serves as the plural quantity, so the screen-reader text follows the plural
            // rules for that count.
            String cd = activity.getResources().getQuantityString(R.plurals.cd_server_name_with_ping, ms, base, ms);
            holder.title.setContentDescription(cd);
        } else {
            holder.title.setText(name);
            // setText gets the raw name, which may be null, while the description uses an empty
            // string in its place.
            String cd = activity.getString(R.string.cd_vpn_server, name != null ? name : "");
            holder.title.setContentDescription(cd);
        }


        // Visibility is set in both branches because rows are recycled and would otherwise keep an
        // earlier server's badge.
        if (((VpnServerList) servers.get(position)).getPremium().equals(AppConstant.PREMIUM)) {
            holder.premiumAnimation.setVisibility(View.VISIBLE);
        } else {
            holder.premiumAnimation.setVisibility(View.GONE);
        }

        if (((VpnServerList) servers.get(position)).isVlessProtocol()) {
            holder.vlessBadge.setVisibility(View.VISIBLE);
        } else {
            holder.vlessBadge.setVisibility(View.GONE);
        }

        // position is fixed at bind time, and mode 2 takes ListItemClickListener's default branch,
        // which connects to this server.
        holder.card.setOnClickListener(new ListItemClickListener(this, position, 2));
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }
}
