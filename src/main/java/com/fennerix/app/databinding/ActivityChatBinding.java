/*
 * Views of the live-chat screen (layout activity_chat). The root ConstraintLayout doubles as
 * rootLayout, the view the emoji popup measures the keyboard against.
 */
package com.fennerix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fennerix.app.R;
import com.google.android.material.appbar.MaterialToolbar;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

/**
 * Gives the live-chat screen typed access to its views. inflate builds the activity_chat layout
 * and passes the result to bind. bind finds each child by id, wraps the included banner-ad view in
 * its own BannerAdBinding and then calls the constructor, which only stores the references.
 * Callers use getRoot() for the whole layout and the public fields for single views.
 */
public final class ActivityChatBinding implements ViewBinding {
    /**
     * Private, so outside code reaches the root through getRoot() or the public rootLayout field.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Nested binding for the included banner-ad layout, built by BannerAdBinding.bind from the
     * view found under R.id.bannerAd.
     */
    @NonNull
    public final BannerAdBinding bannerAd;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final ImageView imageViewEmoji;

    @NonNull
    public final EmojiconEditText editTextMessage;

    @NonNull
    public final ImageView imageViewClose;

    @NonNull
    public final ImageView imageViewBack;

    @NonNull
    public final ImageView imageViewSend;

    @NonNull
    public final ImageView imageViewAttach;

    public ActivityChatBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout rootLayout,
            @NonNull BannerAdBinding bannerAd,
            @NonNull RecyclerView recyclerView,
            @NonNull MaterialToolbar toolbar,
            @NonNull ImageView imageViewEmoji,
            @NonNull EmojiconEditText editTextMessage,
            @NonNull ImageView imageViewClose,
            @NonNull ImageView imageViewBack,
            @NonNull ImageView imageViewSend,
            @NonNull ImageView imageViewAttach) {
        this.rootView = rootView;
        this.rootLayout = rootLayout;
        this.bannerAd = bannerAd;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
        this.imageViewEmoji = imageViewEmoji;
        this.editTextMessage = editTextMessage;
        this.imageViewClose = imageViewClose;
        this.imageViewBack = imageViewBack;
        this.imageViewSend = imageViewSend;
        this.imageViewAttach = imageViewAttach;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form with no parent and no attaching, so the inflated root gets no layout
        // params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here: passing the parent lets the inflater build layout
        // params for the root from it, and the attaching is done by hand below. With
        // attachToParent true and a null parent, the addView call below throws a
        // NullPointerException.
        View root = inflater.inflate(R.layout.activity_chat, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Looks up every view by id and throws, naming the first id that is missing. */
    @NonNull
    public static ActivityChatBinding bind(@NonNull View rootView) {
        // The included banner layout is found first and bound through its own binding, so a
        // missing banner id fails before any other lookup.
        View bannerAdView = ViewBindings.findChildViewById(rootView, R.id.bannerAd);
        if (bannerAdView == null) throw missing(rootView, R.id.bannerAd);
        BannerAdBinding bannerAd = BannerAdBinding.bind(bannerAdView);
        // The returned type is inferred from the variable, so a view with this id but of another
        // class throws ClassCastException at this assignment rather than yielding null.
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recyclerView);
        if (recyclerView == null) throw missing(rootView, R.id.recyclerView);
        MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
        if (toolbar == null) throw missing(rootView, R.id.toolbar);
        ImageView imageViewEmoji = ViewBindings.findChildViewById(rootView, R.id.imageViewEmoji);
        if (imageViewEmoji == null) throw missing(rootView, R.id.imageViewEmoji);
        EmojiconEditText editTextMessage = ViewBindings.findChildViewById(rootView, R.id.editTextMessage);
        if (editTextMessage == null) throw missing(rootView, R.id.editTextMessage);
        ImageView imageViewClose = ViewBindings.findChildViewById(rootView, R.id.imageViewClose);
        if (imageViewClose == null) throw missing(rootView, R.id.imageViewClose);
        ImageView imageViewBack = ViewBindings.findChildViewById(rootView, R.id.imageViewBack);
        if (imageViewBack == null) throw missing(rootView, R.id.imageViewBack);
        ImageView imageViewSend = ViewBindings.findChildViewById(rootView, R.id.imageViewSend);
        if (imageViewSend == null) throw missing(rootView, R.id.imageViewSend);
        ImageView imageViewAttach = ViewBindings.findChildViewById(rootView, R.id.imageViewAttach);
        if (imageViewAttach == null) throw missing(rootView, R.id.imageViewAttach);
        // This line is reached only after every lookup succeeded. The cast to ConstraintLayout is
        // the last check, and a root of another class throws ClassCastException here. The same
        // object is passed for both root arguments.
        return new ActivityChatBinding((ConstraintLayout) rootView, (ConstraintLayout) rootView, bannerAd, recyclerView, toolbar, imageViewEmoji, editTextMessage, imageViewClose, imageViewBack, imageViewSend, imageViewAttach);
    }

    /**
     * Builds the exception without throwing it, so each caller writes throw missing(...).
     * getResourceName turns the int id into a readable name of the form package:id/recyclerView
     * for the message.
     */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
