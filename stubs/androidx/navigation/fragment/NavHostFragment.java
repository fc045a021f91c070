// Stand-in for androidx.navigation.fragment.NavHostFragment: the fragment a layout names to host
// navigation. It reads app:navGraph from the layout, owns the NavController, provides the container
// the destination fragments are shown in, and shows the graph's start destination.
package androidx.navigation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;

public class NavHostFragment extends Fragment {
    private int graphId;
    private NavController navController;
    private final int containerId = View.generateViewId();

    public NavHostFragment() {}

    public final NavController getNavController() {
        if (navController == null) throw new IllegalStateException("NavController is not available before onCreate()");
        return navController;
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            // Only navGraph is read; the library also reads defaultNavHost.
            if ("navGraph".equals(attrs.getAttributeName(i))) graphId = attrs.getAttributeResourceValue(i, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (navController == null) {
            // Uses the parent fragment manager and ignores saved state; the library uses its child
            // fragment manager and restores the back stack.
            navController = new NavController(requireActivity(), getParentFragmentManager(), containerId);
            if (graphId != 0) navController.setGraph(graphId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout host = new FrameLayout(inflater.getContext());
        host.setId(containerId);
        return host;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navController.showStartIfEmpty();
    }
}
