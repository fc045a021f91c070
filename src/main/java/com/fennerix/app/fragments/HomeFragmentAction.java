/*
 * Runs one of the home screen's follow-up steps, chosen by the action code fixed at construction,
 * so the fragment can pass an instance to fetchServers or runOnUiThread and have it call back into
 * the fragment later. Codes 1, 4 and 5 form a chain. A connect request with no servers loaded, or
 * with no server selected, fetches the servers and passes a new instance with code 5 or 4. That
 * instance then refreshes the selection and either connects or reports that nothing is selected.
 * Every branch reads and writes the fragment's fields directly, so its state at run time decides
 * the outcome.
 */
package com.fennerix.app.fragments;

import com.fennerix.app.R;
import com.fennerix.app.include.AdsConsentGate;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.ZyroDiagnostics;
import com.fennerix.app.list.VpnServerList;

/**
 * Runnable actions of {@link HomeFragment}, selected by the action code.
 */
public final class HomeFragmentAction implements Runnable {
    public final HomeFragment fragment;
    public final int action;

    public HomeFragmentAction(HomeFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void run() {
        // Codes 0 to 8 have their own branches. Any other value falls to the default branch, which
        // only refreshes the selected server.
        switch (action) {
            case 0: {
                // Action 0 returns without showing any message when activity or binding is null.
                if (fragment.activity == null || fragment.binding == null) {
                    break;
                }
                VpnServerList entry = fragment.pickFastestServer();
                // The fastest server replaces the selection only when no tunnel is active, so this
                // step never switches a running connection. The fetched message shows in both
                // cases.
                if (!fragment.isVpnConnected && entry != null) {
                    fragment.applyServer(entry);
                }
                fragment.appFunctions.showOnUiThread(fragment.activity.getString(R.string.servers_fetched));
                break;
            }
            case 1: {
                if (!fragment.serverList.isEmpty()) {
                    // A selectedConfig equal to AppConstant.EMPTY means no server is chosen yet.
                    if (!fragment.selectedConfig.equals(AppConstant.EMPTY)) {
                        fragment.onConnectClicked();
                        break;
                    }
                    // no server selected yet: refresh the servers, then retry
                    fragment.fetchServers(false, new HomeFragmentAction(fragment, 4));
                    break;
                }
                // This is reached only when serverList is empty. The message shows before the
                // fetch starts, and action 5 finishes the attempt.
                fragment.appFunctions.showOnUiThread(fragment.activity.getString(R.string.servers_not_loaded));
                // servers not loaded yet: fetch them, then retry
                fragment.fetchServers(false, new HomeFragmentAction(fragment, 5));
                break;
            }
            case 2: {
                fragment.onConnectClicked();
                break;
            }
            case 3: {
                // Action 3 moves on to action 7 on the UI thread only when activity exists and isAdded()
                // returns true. Otherwise it does nothing.
                if (fragment.activity != null && fragment.isAdded()) {
                    fragment.activity.runOnUiThread(new HomeFragmentAction(fragment, 7));
                    break;
                }
                break;
            }
            // Actions 4 and 5 run identical steps. They differ only in which branch of action 1
            // queued them.
            case 4: {
                fragment.applyFastestServerIfUnset();
                if (!fragment.selectedConfig.equals(AppConstant.EMPTY)) {
                    //start connection after getting servers
                    fragment.onConnectClicked();
                } else {
                    fragment.appFunctions.showOnUiThread(fragment.activity.getString(R.string.no_server_selected));
                }
                break;
            }
            case 5: {
                fragment.applyFastestServerIfUnset();
                if (!fragment.selectedConfig.equals(AppConstant.EMPTY)) {
                    //start connection after getting servers
                    fragment.onConnectClicked();
                } else {
                    fragment.appFunctions.showOnUiThread(fragment.activity.getString(R.string.no_server_selected));
                }
                break;
            }
            case 6: {
                fragment.connectToVPN();
                break;
            }
            case 7: {
                // When canShowAds() is false, no reward ad load is started and only the disabled
                // message is shown.
                if (AdsConsentGate.canShowAds()) {
                    fragment.loadRedeemVipAd();
                    fragment.appFunctions.showOnUiThread(fragment.getString(R.string.loading_ad));
                } else {
                    fragment.appFunctions.showOnUiThread(fragment.getString(R.string.ads_disabled));
                }
                break;
            }
            case 8: {
                if (fragment.activity == null) {
                    break;
                }
                // The transport label sent with the report comes from isXrayVpn: true gives "xray"
                // and false gives "openvpn".
                String transport = fragment.isXrayVpn ? "xray" : "openvpn";
                // Action 8 tears the connection down first, then shows the failure message. It
                // then reports connect_failed with the server id, the country and a fixed 60000 ms
                // timeout text.
                fragment.disconnectVPN();
                fragment.appFunctions.showOnUiThread(fragment.activity.getString(R.string.connection_failed));
                ZyroDiagnostics.reportDiagnostics(fragment.appFunctions, "connect_failed", transport,
                        String.valueOf(fragment.selectedServerId), fragment.selectedCountry,
                        "connect timeout after 60000ms");
                break;
            }
            default:
                // Refresh the selected server.
                fragment.applyFastestServerIfUnset();
                break;
        }
    }
}
