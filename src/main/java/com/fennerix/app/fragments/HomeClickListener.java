/*
 * Handles every home-screen tap through one listener whose kind selects the action on
 * HomeFragment: refreshing servers, the main button, rewards, packs, chat, the profile, and the
 * server-list bottom sheet. Kinds 1 and 2 share the main-button handler, and kinds 6 and 8 share
 * the booster reward. Kind 9 builds the dialog stored in the fragment's pendingDialog and wires
 * kind 7 to that dialog's close button, so both depend on that shared field. Any kind not listed
 * falls to the profile branch.
 */
package com.fennerix.app.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.fennerix.app.R;
import com.fennerix.app.activity.ActivityBuyPack;
import com.fennerix.app.activity.ActivityChat;
import com.fennerix.app.activity.LoginActivity;
import com.fennerix.app.activity.ProfileActivity;
import com.fennerix.app.databinding.FragmentHomeBinding;
import com.fennerix.app.include.AppConstant;

import java.util.Objects;

public final class HomeClickListener implements View.OnClickListener
{
    public final int kind;

    public final HomeFragment fragment;

    public HomeClickListener(HomeFragment fragment, int kind) { this.kind = kind; this.fragment = fragment; }

    @Override
    public final void onClick(View v)
    {
        switch (kind) {
            case 0: {
                HomeFragment homeFragment = fragment;
                if (homeFragment.activity == null)
                    return;
                FragmentHomeBinding b = homeFragment.binding;
                if (b == null)
                    return;
                // The icon spins 360 degrees over 700 ms while fetchServers(true, …) runs with
                // HomeFragmentAction kind 0; nothing happens once the activity or binding is gone.
                b.headerIconEnd.animate().rotationBy(360f).setDuration(700).start();
                homeFragment.appFunctions.showOnUiThread(homeFragment.activity.getString(R.string.synchronizing));
                homeFragment.fetchServers(true, new HomeFragmentAction(homeFragment, 0));
                break;
            }

            case 1: {
                HomeFragment hf = fragment;
                hf.onMainButtonClicked();
                break;
            }

            case 2: {
                HomeFragment hf = fragment;
                hf.onMainButtonClicked();
                break;
            }

            case 3: {
                HomeFragment hf = fragment;
                hf.redeemTime();
                break;
            }

            case 4: {
                HomeFragment hf = fragment;
                try {
                    // Navigation to packs is tried first; if it throws, signed-in users get the
                    // purchase screen and guests get only a sign-in message.
                    Navigation.a(hf.activity).navigate(R.id.nav_more, null);
                } catch (Exception e) {
                    if (!hf.appFunctions.getProfileId().equals(AppConstant.GUEST_ID))
                        hf.startActivity(new Intent(hf.activity, ActivityBuyPack.class));
                    else
                        hf.appFunctions.showOnUiThread(hf.activity.getString(R.string.account_sign_in_required));
                }

                break;
            }

            case 5: {
                HomeFragment hf = fragment;
                hf.startActivity(new Intent(hf.activity, ActivityChat.class));
                break;
            }

            case 6: {
                HomeFragment hf = fragment;
                hf.redeemBooster();
                break;
            }

            case 7: {
                HomeFragment hf = fragment;
                hf.pendingDialog.dismiss();
                break;
            }

            case 8: {
                HomeFragment hf = fragment;
                hf.redeemBooster();
                break;
            }

            case 9: {
                HomeFragment home = fragment;
                // Any earlier sheet is dismissed first, with errors ignored, so pendingDialog
                // refers to a single server-list dialog.
                if (home.pendingDialog != null && home.pendingDialog.isShowing()) {
                    try {
                        home.pendingDialog.dismiss();
                    } catch (Exception ignored) {}
                }

                home.pendingDialog = new Dialog(home.activity, R.style.NoPaddingBottomSheet);
                // Window features must be requested before setContentView, so this call stays
                // above it.
                home.pendingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                home.pendingDialog.setContentView(R.layout.orc_server_list);
                final RecyclerView recyclerView = home.pendingDialog
                        .findViewById(R.id.servers_grid_recycle_view);
                final ConstraintLayout emptyState = home.pendingDialog.findViewById(R.id.empty_state);
                final LottieAnimationView loading = home.pendingDialog
                        .findViewById(R.id.srv_loading_animation);
                ImageView close = home.pendingDialog.findViewById(R.id.close);
                recyclerView.setHasFixedSize(false);
                recyclerView.setLayoutManager(new GridLayoutManager(1));
                close.setOnClickListener(new HomeClickListener(home, 7));
                if (home.activity != null) {
                    // Cached servers are shown at once; when the list is empty, the loading
                    // animation is shown instead. Either way a fresh fetch then runs, with the
                    // loading view, list and empty state passed to its completion object.
                    if (!home.serverList.isEmpty())
                        home.setupServerRecycler(recyclerView, emptyState);
                    else if (loading != null)
                        loading.setVisibility(View.VISIBLE);
                    home.fetchServers(true, new androidx.work.impl.ServerSheetLoadedAction(home, loading, recyclerView, emptyState, 2));
                }

                home.pendingDialog.show();
                // setCancelable(true) lets the back button or an outside tap close the sheet.
                home.pendingDialog.setCancelable(true);
                // Bottom sheet takes 80% of the screen height
                int height = (int) ((home.activity.getResources().getDisplayMetrics().heightPixels) * 0.8);
                Objects.requireNonNull(home.pendingDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
                // The window background is made transparent, so only the layout's own drawing is
                // visible.
                home.pendingDialog.getWindow()
                        .setBackgroundDrawable(
                                new ColorDrawable(Color.TRANSPARENT));
                home.pendingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                home.pendingDialog.getWindow().setGravity(Gravity.BOTTOM);
                // The list's bottom padding is read here, before the decor-view listener is
                // attached, and passed to that listener along with the list.
                int bottomPadding = recyclerView.getPaddingBottom();
                ViewCompat.setOnApplyWindowInsetsListener(
                        home.pendingDialog.getWindow().getDecorView(),
                        new com.google.android.material.sidesheet.ServerSheetInsetsListener(recyclerView, bottomPadding));
                ViewCompat.requestApplyInsets(home.pendingDialog.getWindow().getDecorView());
                break;
            }

            default: {
                HomeFragment hf = fragment;
                // Signed-in users open their profile; guests see a sign-in message and are sent to
                // the login screen.
                if (!hf.appFunctions.getProfileId().equals(AppConstant.GUEST_ID)) {
                    hf.startActivity(new Intent(hf.activity, ProfileActivity.class));
                } else {
                    hf.appFunctions.showOnUiThread(hf.activity.getString(R.string.account_sign_in_required));
                    hf.startActivity(new Intent(hf.activity, LoginActivity.class));
                }

                break;
            }
        }
    }
}
