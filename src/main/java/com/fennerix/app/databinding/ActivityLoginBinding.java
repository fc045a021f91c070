/*
 * Views of the login / sign-up screen (layout activity_login). The clickable views (linkText,
 * buttonText, inputText, optionText, buttonLayout, footerText) hold or sit beside the texts that the
 * mode switch relabels (titleText, submitButton, switchModeText, socialLabel).
 */
package com.fennerix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fennerix.app.R;

/**
 * Gives the login and sign-up screen typed access to its sixteen views under a ScrollView root.
 * inflate creates the activity_login layout and hands it to bind. bind looks each view up by id in
 * the same order as the fields and stops at the first absent one; otherwise it passes all of them
 * to the constructor, which only stores them. getRoot() returns the ScrollView, and the public
 * fields give the inputs, checkbox, labels and layouts.
 */
public final class ActivityLoginBinding implements ViewBinding {
    /**
     * Private, so outside code reads the root through getRoot().
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Filled from R.id.termsCheck, the first id that bind checks.
     */
    @NonNull
    public final CheckBox termsCheck;

    @NonNull
    public final EditText emailInput;

    @NonNull
    public final EditText passwordInput;

    @NonNull
    public final EditText nameInput;

    /**
     * Held as a LinearLayout, so callers can change the visibility of this whole group apart from
     * the nameInput field.
     */
    @NonNull
    public final LinearLayout nameLayout;

    @NonNull
    public final LinearLayout loginOnlyLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView submitButton;

    @NonNull
    public final TextView switchModeText;

    @NonNull
    public final TextView socialLabel;

    @NonNull
    public final TextView linkText;

    @NonNull
    public final TextView buttonText;

    @NonNull
    public final TextView inputText;

    @NonNull
    public final TextView optionText;

    @NonNull
    public final LinearLayout buttonLayout;

    @NonNull
    public final LinearLayout footerText;

    public ActivityLoginBinding(
            @NonNull ScrollView rootView,
            @NonNull CheckBox termsCheck,
            @NonNull EditText emailInput,
            @NonNull EditText passwordInput,
            @NonNull EditText nameInput,
            @NonNull LinearLayout nameLayout,
            @NonNull LinearLayout loginOnlyLayout,
            @NonNull TextView titleText,
            @NonNull TextView submitButton,
            @NonNull TextView switchModeText,
            @NonNull TextView socialLabel,
            @NonNull TextView linkText,
            @NonNull TextView buttonText,
            @NonNull TextView inputText,
            @NonNull TextView optionText,
            @NonNull LinearLayout buttonLayout,
            @NonNull LinearLayout footerText) {
        this.rootView = rootView;
        this.termsCheck = termsCheck;
        this.emailInput = emailInput;
        this.passwordInput = passwordInput;
        this.nameInput = nameInput;
        this.nameLayout = nameLayout;
        this.loginOnlyLayout = loginOnlyLayout;
        this.titleText = titleText;
        this.submitButton = submitButton;
        this.switchModeText = switchModeText;
        this.socialLabel = socialLabel;
        this.linkText = linkText;
        this.buttonText = buttonText;
        this.inputText = inputText;
        this.optionText = optionText;
        this.buttonLayout = buttonLayout;
        this.footerText = footerText;
    }

    @NonNull
    public View getRoot() {
        // Returns the same ScrollView that bind received and cast.
        return rootView;
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the root gets no layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false here and adding the view by hand below gives the same tree as attaching
        // during inflation. With attachToParent true, parent must not be null, or addView throws.
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Looks up every view by id and throws, naming the first id that is missing. */
    @NonNull
    public static ActivityLoginBinding bind(@NonNull View rootView) {
        // Lookups run in field order: if both nameInput and footerText were absent, the exception
        // would name nameInput, the earlier of the two.
        CheckBox termsCheck = ViewBindings.findChildViewById(rootView, R.id.termsCheck);
        if (termsCheck == null) throw missing(rootView, R.id.termsCheck);
        // Each local's type comes from the call's inferred type argument. A view with the right id
        // but of another class therefore fails with ClassCastException at this assignment rather
        // than returning null.
        EditText emailInput = ViewBindings.findChildViewById(rootView, R.id.emailInput);
        if (emailInput == null) throw missing(rootView, R.id.emailInput);
        EditText passwordInput = ViewBindings.findChildViewById(rootView, R.id.passwordInput);
        if (passwordInput == null) throw missing(rootView, R.id.passwordInput);
        EditText nameInput = ViewBindings.findChildViewById(rootView, R.id.nameInput);
        if (nameInput == null) throw missing(rootView, R.id.nameInput);
        LinearLayout nameLayout = ViewBindings.findChildViewById(rootView, R.id.nameLayout);
        if (nameLayout == null) throw missing(rootView, R.id.nameLayout);
        LinearLayout loginOnlyLayout = ViewBindings.findChildViewById(rootView, R.id.loginOnlyLayout);
        if (loginOnlyLayout == null) throw missing(rootView, R.id.loginOnlyLayout);
        TextView titleText = ViewBindings.findChildViewById(rootView, R.id.titleText);
        if (titleText == null) throw missing(rootView, R.id.titleText);
        TextView submitButton = ViewBindings.findChildViewById(rootView, R.id.submitButton);
        if (submitButton == null) throw missing(rootView, R.id.submitButton);
        TextView switchModeText = ViewBindings.findChildViewById(rootView, R.id.switchModeText);
        if (switchModeText == null) throw missing(rootView, R.id.switchModeText);
        TextView socialLabel = ViewBindings.findChildViewById(rootView, R.id.socialLabel);
        if (socialLabel == null) throw missing(rootView, R.id.socialLabel);
        TextView linkText = ViewBindings.findChildViewById(rootView, R.id.linkText);
        if (linkText == null) throw missing(rootView, R.id.linkText);
        TextView buttonText = ViewBindings.findChildViewById(rootView, R.id.buttonText);
        if (buttonText == null) throw missing(rootView, R.id.buttonText);
        TextView inputText = ViewBindings.findChildViewById(rootView, R.id.inputText);
        if (inputText == null) throw missing(rootView, R.id.inputText);
        TextView optionText = ViewBindings.findChildViewById(rootView, R.id.optionText);
        if (optionText == null) throw missing(rootView, R.id.optionText);
        LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, R.id.buttonLayout);
        if (buttonLayout == null) throw missing(rootView, R.id.buttonLayout);
        LinearLayout footerText = ViewBindings.findChildViewById(rootView, R.id.footerText);
        if (footerText == null) throw missing(rootView, R.id.footerText);
        // Reached only when all sixteen lookups found a view. The ScrollView cast is the last
        // check, and a root of another class throws ClassCastException here.
        return new ActivityLoginBinding((ScrollView) rootView, termsCheck, emailInput, passwordInput, nameInput, nameLayout, loginOnlyLayout, titleText, submitButton, switchModeText, socialLabel, linkText, buttonText, inputText, optionText, buttonLayout, footerText);
    }

    /**
     * Returns the exception rather than throwing it, so each caller writes throw missing(...). The
     * id is shown by its resource name, of the form package:id/termsCheck. That needs the id to
     * exist in the resources, or getResourceName itself throws.
     */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
