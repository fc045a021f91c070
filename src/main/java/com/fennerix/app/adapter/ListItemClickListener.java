/*
 * Row click handler shared by the chat and server adapters, with the mode choosing the path. Modes
 * 0 and 1 cast the adapter to ChatAdapter and start ViewImageActivity with the tapped image. Other
 * modes cast it to VpnServerAdapter, so the mode must match the adapter or the cast fails. Server
 * connects run through ConnectServerTask, and a static tap counter in AppConstant decides when a
 * non-premium user sees an interstitial ad first.
 */
package com.fennerix.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fennerix.app.R;
import com.fennerix.app.activity.ViewImageActivity;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.ConnectServerTask;
import com.fennerix.app.list.ChatList;
import com.fennerix.app.list.VpnServerList;
import com.fennerix.app.response.MainRP;

public final class ListItemClickListener implements View.OnClickListener {
    public final RecyclerView.Adapter adapter;
    public final int mode;
    public final int position;

    public ListItemClickListener(RecyclerView.Adapter adapter, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // Modes 0 and 1 open a chat image, any other mode connects to a VPN server
        switch (this.mode) {
            case 0: {
                ChatAdapter chatAdapter = (ChatAdapter) this.adapter;
                Activity activity = chatAdapter.activity;
                // The image is read from the list at the bind-time position, so a list changed
                // since binding can yield a different entry.
                String image = ((ChatList) chatAdapter.chats.get(this.position)).getChatMedia();
                Intent intent = new Intent(activity, ViewImageActivity.class);
                intent.putExtra("image", image);
                activity.startActivity(intent);
                // The two numbers are passed as the enter and exit animations for the new
                // activity.
                activity.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                return;
            }
            case 1: {
                ChatAdapter chatAdapter = (ChatAdapter) this.adapter;
                Activity activity = chatAdapter.activity;
                String image = ((ChatList) chatAdapter.chats.get(this.position)).getChatMedia();
                Intent intent = new Intent(activity, ViewImageActivity.class);
                intent.putExtra("image", image);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                return;
            }
            default: {
                VpnServerAdapter serverAdapter = (VpnServerAdapter) this.adapter;
                AppFunctions functions = serverAdapter.functions;
                // All connection fields are read up front and handed to the task in one go.
                VpnServerList server = (VpnServerList) serverAdapter.servers.get(this.position);
                int id = server.getId();
                String config = server.getConfig();
                String username = server.getUsername();
                String password = server.getPassword();
                String name = server.getName();
                String image = server.getImage();
                String premium = server.getPremium();
                // The counter rises on every server tap, premium or not, and is shared by all
                // instances because it is static.
                AppConstant.serverClickCount++;
                MainRP mainRP = AppConstant.mainRP;
                // Without a MainRP the interval is 1, and a configured value below 1 is raised to
                // 1, so at most every tap shows an ad.
                int interval = mainRP != null ? Math.max(1, mainRP.getAdClick()) : 1;
                ConnectServerTask task = new ConnectServerTask(functions, id, config, username, password, name, image, premium);
                // After every few taps an ad is shown before connecting
                if (!AppFunctions.hasPremiumAccess() && AppConstant.serverClickCount >= interval) {
                    AppConstant.serverClickCount = 0;
                    functions.showInterstitialAd(shown -> task.run());
                } else {
                    task.run();
                }
                return;
            }
        }
    }
}
