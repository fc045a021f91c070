/*
 * Views of the home screen (layout fragment_home). HomeFragment looks each view up by its id
 * and hands them to the constructor in this order; the root ConstraintLayout is passed first.
 */
package com.fennerix.app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

/**
 * Holds thirty views of the home screen as public final fields, one per constructor parameter.
 * Nothing in the class finds, inflates or changes a view, so the screen shows exactly what the
 * caller wired in.
 */
public final class FragmentHomeBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Declared as a MaterialTextView, not a button type like boosterButton, so only TextView
     * methods are reachable through this field.
     */
    @NonNull
    public final MaterialTextView addTimeButton;

    @NonNull
    public final MaterialButton boosterButton;

    @NonNull
    public final MaterialTextView secondaryActionText;

    /**
     * boosterCard is a LinearLayout, while serverCard below is a MaterialCardView, so card-only
     * methods work on serverCard alone.
     */
    @NonNull
    public final LinearLayout boosterCard;

    @NonNull
    public final MaterialCardView serverCard;

    @NonNull
    public final ImageView actionIcon;

    @NonNull
    public final LinearLayout statsLayout;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final ImageView powerButton;

    @NonNull
    public final ImageView headerIconStart;

    @NonNull
    public final ImageView headerIconEnd;

    @NonNull
    public final ImageView flagImage;

    /**
     * The two state containers differ in type: this one is a LinearLayout and disconnectedLayout
     * is a ConstraintLayout. Code that toggles between them through a shared variable must use
     * View.
     */
    @NonNull
    public final LinearLayout connectedLayout;

    @NonNull
    public final ConstraintLayout disconnectedLayout;

    @NonNull
    public final MaterialTextView boosterDescription;

    @NonNull
    public final MaterialTextView boosterTitle;

    @NonNull
    public final MaterialTextView serverNameText;

    @NonNull
    public final MaterialTextView remainingTimeText;

    @NonNull
    public final MaterialTextView serverHostText;

    @NonNull
    public final MaterialTextView pingText;

    @NonNull
    public final MaterialTextView countryText;

    @NonNull
    public final MaterialTextView statusText;

    @NonNull
    public final MaterialTextView durationText;

    @NonNull
    public final MaterialTextView downloadSpeedText;

    @NonNull
    public final MaterialTextView uploadSpeedText;

    @NonNull
    public final LottieAnimationView connectedAnimation;

    @NonNull
    public final LinearLayout upgradeLayout;

    @NonNull
    public final LinearLayout premiumChip;

    /**
     * Typed as plain View, so only View methods such as visibility and layout parameters are
     * available on it.
     */
    @NonNull
    public final View spacerView;

    /**
     * Thirty positional parameters with many repeated types: thirteen MaterialTextView, five
     * ImageView and five LinearLayout. Swapping two of the same type, for example pingText and
     * countryText, compiles and puts values in the wrong place on screen, so call sites must
     * follow this exact order.
     */
    public FragmentHomeBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull MaterialTextView addTimeButton,
            @NonNull MaterialButton boosterButton,
            @NonNull MaterialTextView secondaryActionText,
            @NonNull LinearLayout boosterCard,
            @NonNull MaterialCardView serverCard,
            @NonNull ImageView actionIcon,
            @NonNull LinearLayout statsLayout,
            @NonNull FrameLayout frameLayout,
            @NonNull ImageView powerButton,
            @NonNull ImageView headerIconStart,
            @NonNull ImageView headerIconEnd,
            @NonNull ImageView flagImage,
            @NonNull LinearLayout connectedLayout,
            @NonNull ConstraintLayout disconnectedLayout,
            @NonNull MaterialTextView boosterDescription,
            @NonNull MaterialTextView boosterTitle,
            @NonNull MaterialTextView serverNameText,
            @NonNull MaterialTextView remainingTimeText,
            @NonNull MaterialTextView serverHostText,
            @NonNull MaterialTextView pingText,
            @NonNull MaterialTextView countryText,
            @NonNull MaterialTextView statusText,
            @NonNull MaterialTextView durationText,
            @NonNull MaterialTextView downloadSpeedText,
            @NonNull MaterialTextView uploadSpeedText,
            @NonNull LottieAnimationView connectedAnimation,
            @NonNull LinearLayout upgradeLayout,
            @NonNull LinearLayout premiumChip,
            @NonNull View spacerView) {
        // Assignments only copy references in parameter order. No view is measured, shown or
        // hidden here, so building the binding has no visible effect on the screen.
        this.rootView = rootView;
        this.addTimeButton = addTimeButton;
        this.boosterButton = boosterButton;
        this.secondaryActionText = secondaryActionText;
        this.boosterCard = boosterCard;
        this.serverCard = serverCard;
        this.actionIcon = actionIcon;
        this.statsLayout = statsLayout;
        this.frameLayout = frameLayout;
        this.powerButton = powerButton;
        this.headerIconStart = headerIconStart;
        this.headerIconEnd = headerIconEnd;
        this.flagImage = flagImage;
        this.connectedLayout = connectedLayout;
        this.disconnectedLayout = disconnectedLayout;
        this.boosterDescription = boosterDescription;
        this.boosterTitle = boosterTitle;
        this.serverNameText = serverNameText;
        this.remainingTimeText = remainingTimeText;
        this.serverHostText = serverHostText;
        this.pingText = pingText;
        this.countryText = countryText;
        this.statusText = statusText;
        this.durationText = durationText;
        this.downloadSpeedText = downloadSpeedText;
        this.uploadSpeedText = uploadSpeedText;
        this.connectedAnimation = connectedAnimation;
        this.upgradeLayout = upgradeLayout;
        this.premiumChip = premiumChip;
        this.spacerView = spacerView;
    }

    /**
     * Returns the same ConstraintLayout held in rootView, the view a caller would attach as the
     * screen's content.
     */
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
