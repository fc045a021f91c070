/*
 * Receives the more-apps response for MoreFragment, and the same instance also records which pack
 * row was tapped. A good response rebuilds the fragment's moreApps list in place and shows the
 * list section. It creates the adapter on first use and otherwise calls notifyDataSetChanged()
 * on the existing one. A bad status or an empty result calls loadMoreApps() on the fragment
 * again. Responses that arrive after the fragment lost its activity or binding, or while
 * isAdded() is false, are dropped.
 */
package com.fennerix.app.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fennerix.app.adapter.MoreAppsAdapter;
import com.fennerix.app.adapter.PacksAdapter;
import com.fennerix.app.include.ZyroApi;
import com.fennerix.app.list.MoreAppList;
import com.fennerix.app.list.ProductList;

import java.util.ArrayList;

/**
 * More-apps result handler; also serves as the pack-row click callback.
 */
public final class MoreAppsResultHandler implements PacksAdapter.OnItemClickListener, ZyroApi.Result {
    public final MoreFragment fragment;

    public MoreAppsResultHandler(MoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(ProductList product) {
        MoreFragment more = fragment;
        // The tapped pack's product id becomes the fragment's selectedPeriod; nothing else
        // changes.
        more.selectedPeriod = product.getProductId();
    }

    @Override
    public void onResult(JsonObject response) {
        MoreFragment more = fragment;
        ArrayList<MoreAppList> apps = more.moreApps;
        // apps is the fragment's own moreApps list, and the steps below mutate it in place.
        if (more.activity == null || !more.isAdded() || more.binding == null) {
            return;
        }
        // A failed status leaves the previous entries untouched and asks for the list again.
        if (!ZyroApi.isStatusOk(response)) {
            more.loadMoreApps();
            return;
        }
        apps.clear();
        String name;
        // If parsing fails partway, for example on a non-object element, the entries added so far
        // are kept and the display step still runs.
        try {
            JsonArray array = response.getAsJsonArray("apps");
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i = i + 1) {
                    JsonObject item = array.get(i).getAsJsonObject();
                    int id;
                    try {
                        // A non-numeric id becomes 0. The other fields default to empty text,
                        // except reward_days and claimed, which default to "0".
                        id = Integer.parseInt(ZyroApi.optString(item, "id", "0"));
                    } catch (Exception e) {
                        id = 0;
                    }
                    name = ZyroApi.optString(item, "name", "");
                    String image = ZyroApi.optString(item, "image", "");
                    String link = ZyroApi.optString(item, "link", "");
                    String packageName = ZyroApi.optString(item, "package_name", "");
                    String rewardDays = ZyroApi.optString(item, "reward_days", "0");
                    String claimed = ZyroApi.optString(item, "claimed", "0");
                    String signature = ZyroApi.optString(item, "signature", "");
                    apps.add(new MoreAppList(id, image, link, name, packageName, rewardDays, claimed, signature));
                }
            }
        } catch (Exception ignored) {
        }

        // An empty list after parsing, including a missing or empty apps array, is treated like a
        // failure and loadMoreApps() is called again.
        if (!apps.isEmpty()) {
            more.binding.moreAppsTitle.setVisibility(View.VISIBLE);
            more.binding.moreAppsSubtitle.setVisibility(View.VISIBLE);
            more.binding.moreAppsList.setVisibility(View.VISIBLE);
            RecyclerView.Adapter adapter = more.moreAppsAdapter;
            // The adapter is created once, with apps and the fragment as its third argument. Later
            // responses reuse it.
            if (adapter == null) {
                MoreAppsAdapter appsAdapter = new MoreAppsAdapter(more.activity, apps, more);
                more.moreAppsAdapter = appsAdapter;
                more.binding.moreAppsList.setAdapter(appsAdapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            more.loadMoreApps();
        }
    }
}
