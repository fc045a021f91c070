/*
 * Views of the profile screen (layout activity_profile). ProfileActivity finds each one by id;
 * the ScrollView root is kept as rootView for the insets handling.
 */
package com.fennerix.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.textview.MaterialTextView;

/**
 * Holds the profile screen's views as public final fields. Each field is fixed once the
 * constructor returns, and nothing here inflates a layout, so every reference comes from the
 * caller.
 */
public final class ActivityProfileBinding implements ViewBinding {
    @NonNull
    public final ScrollView rootView;

    @NonNull
    public final LinearLayout accountSection;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final MaterialTextView firstOption;

    @NonNull
    public final MaterialTextView secondOption;

    @NonNull
    public final MaterialTextView thirdOption;

    @NonNull
    public final MaterialTextView fourthOption;

    @NonNull
    public final MaterialTextView accountAction;

    @NonNull
    public final MaterialTextView fifthOption;

    @NonNull
    public final MaterialTextView sixthOption;

    @NonNull
    public final MaterialTextView emailText;

    @NonNull
    public final MaterialTextView nameText;

    public ActivityProfileBinding(
            @NonNull ScrollView rootView,
            @NonNull LinearLayout accountSection,
            @NonNull ImageView backButton,
            @NonNull MaterialTextView firstOption,
            @NonNull MaterialTextView secondOption,
            @NonNull MaterialTextView thirdOption,
            @NonNull MaterialTextView fourthOption,
            @NonNull MaterialTextView accountAction,
            @NonNull MaterialTextView fifthOption,
            @NonNull MaterialTextView sixthOption,
            @NonNull MaterialTextView emailText,
            @NonNull MaterialTextView nameText) {
        this.rootView = rootView;
        this.accountSection = accountSection;
        this.backButton = backButton;
        this.firstOption = firstOption;
        this.secondOption = secondOption;
        this.thirdOption = thirdOption;
        this.fourthOption = fourthOption;
        this.accountAction = accountAction;
        this.fifthOption = fifthOption;
        this.sixthOption = sixthOption;
        this.emailText = emailText;
        this.nameText = nameText;
    }

    /**
     * Meets the ViewBinding contract by returning the very ScrollView stored in rootView, so code
     * using getRoot() and code using the field act on one view object.
     */
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
