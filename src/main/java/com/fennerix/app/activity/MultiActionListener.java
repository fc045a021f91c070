/*
 * Serves three unrelated callback interfaces from one class, choosing behaviour by the action
 * passed to the constructor. As an insets listener it replaces only the view's bottom padding,
 * using the bottom value of windowInsetsCompat.getInsets(2). As an OnClick it reads a static
 * field for the action and does nothing else. As a Firebase ComponentFactory it returns the component from one
 * of three TransportRegistrar factory methods.
 */
package com.fennerix.app.activity;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.datatransport.TransportRegistrar;
import com.fennerix.app.databinding.ActivityMainBinding;
import com.fennerix.app.interfaces.OnClick;

public final class MultiActionListener implements OnClick, OnApplyWindowInsetsListener, ComponentFactory {
    public final int action;

    public MultiActionListener(int action) {
        this.action = action;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        int bottom = windowInsetsCompat.getInsets(2).d;
        // Left, top and right padding are kept. The bottom is overwritten rather than added to, so
        // repeated inset passes do not pile up.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
        return windowInsetsCompat;
    }

    @Override
    public void onItemSelected(int index, String first, String second, String third, String fourth, String fifth, String sixth) {
        // Each branch only copies a static field into a local and returns; the index and the six
        // strings are ignored.
        switch (this.action) {
            case 0:
                int value = LoginActivity.initialValue;
                return;
            case 1:
                ActivityMainBinding activityMainBinding = MainActivity.binding;
                return;
            case 2:
                int state = PrivacyActivity.initialState;
                return;
            default:
                int flag = ProfileActivity.DEFAULT_FLAG;
                return;
        }
    }

    @Override
    public Object create(ComponentContainer componentContainer) {
        // Actions 5 and 6 pick c and b. Every other value, including those used for the other two
        // interfaces, falls through to a.
        switch (this.action) {
            case 5:
                return TransportRegistrar.c(componentContainer);
            case 6:
                return TransportRegistrar.b(componentContainer);
            default:
                return TransportRegistrar.a(componentContainer);
        }
    }
}
