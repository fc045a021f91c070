/*
 * Views of the more/premium tab (layout fragment_more). MoreFragment looks each view up by its
 * id and passes them to the constructor after the root ConstraintLayout.
 */
package com.fennerix.app.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

/**
 * Holds the twelve views of the more tab as public final fields. It only stores references passed
 * to the constructor and sets no listener, adapter or text on any of them.
 */
public final class FragmentMoreBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final MaterialButton purchaseButton;

    @NonNull
    public final MaterialTextView restoreText;

    @NonNull
    public final MaterialCardView primaryCard;

    @NonNull
    public final MaterialCardView secondaryCard;

    @NonNull
    public final LottieAnimationView loadingAnimation;

    /**
     * Neither list gets an adapter or layout manager from this class. Whatever appears in
     * moreAppsList and packsList depends on what the caller attaches.
     */
    @NonNull
    public final RecyclerView moreAppsList;

    @NonNull
    public final RecyclerView packsList;

    @NonNull
    public final MaterialTextView packsTitle;

    @NonNull
    public final MaterialTextView moreAppsTitle;

    @NonNull
    public final MaterialTextView moreAppsSubtitle;

    /**
     * The only text field typed as plain TextView rather than MaterialTextView, so
     * Material-specific text methods are not available on it.
     */
    @NonNull
    public final TextView statusText;

    /**
     * Parameters bind by position. The two MaterialCardViews and the two RecyclerViews sit next to
     * each other, so swapping either pair compiles but exchanges the cards or lists; keep call
     * sites in this order.
     */
    public FragmentMoreBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull MaterialButton purchaseButton,
            @NonNull MaterialTextView restoreText,
            @NonNull MaterialCardView primaryCard,
            @NonNull MaterialCardView secondaryCard,
            @NonNull LottieAnimationView loadingAnimation,
            @NonNull RecyclerView moreAppsList,
            @NonNull RecyclerView packsList,
            @NonNull MaterialTextView packsTitle,
            @NonNull MaterialTextView moreAppsTitle,
            @NonNull MaterialTextView moreAppsSubtitle,
            @NonNull TextView statusText) {
        this.rootView = rootView;
        this.purchaseButton = purchaseButton;
        this.restoreText = restoreText;
        this.primaryCard = primaryCard;
        this.secondaryCard = secondaryCard;
        this.loadingAnimation = loadingAnimation;
        this.moreAppsList = moreAppsList;
        this.packsList = packsList;
        this.packsTitle = packsTitle;
        this.moreAppsTitle = moreAppsTitle;
        this.moreAppsSubtitle = moreAppsSubtitle;
        this.statusText = statusText;
    }

    /**
     * Returns the stored ConstraintLayout itself, the same object as the rootView field.
     */
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
