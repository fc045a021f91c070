/*
 * App code (merged lambda under a library name): insets listener of the server sheet's window.
 * The list keeps its original bottom padding plus the bottom system-bar inset.
 */
package com.google.android.material.sidesheet;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

public final class ServerSheetInsetsListener implements OnApplyWindowInsetsListener {
    public final RecyclerView recyclerView;
    public final int bottomPadding;

    public ServerSheetInsetsListener(RecyclerView recyclerView, int bottomPadding) {
        this.recyclerView = recyclerView;
        this.bottomPadding = bottomPadding;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        int bottom = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).d;
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(), bottomPadding + bottom);
        return windowInsetsCompat;
    }
}
