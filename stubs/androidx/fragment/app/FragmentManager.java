// Stand-in for androidx.fragment.app.FragmentManager: keeps the added fragments and the back stack of
// committed transactions, moves fragments through their lifecycle with the host activity, creates
// their views into their containers, and pops the back stack on a back press. Short names the code
// uses: field d (the back stack).
package androidx.fragment.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    static final int INITIALIZING = 0, CREATED = 1, STARTED = 2, RESUMED = 3;
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /** Called when the back stack changes. */
    public interface OnBackStackChangedListener {
        void onBackStackChanged();
    }

    final FragmentActivity activity;
    /** The back stack: committed transactions that were added to it, oldest first. */
    public ArrayList<FragmentTransaction> d = new ArrayList<>();
    private final ArrayList<Fragment> added = new ArrayList<>();
    private final ArrayList<OnBackStackChangedListener> listeners = new ArrayList<>();
    private int state = INITIALIZING;
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() { popBackStackImmediate(); }
    };

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
        activity.getOnBackPressedDispatcher().addCallback(backCallback);
    }

    public FragmentTransaction beginTransaction() { return new FragmentTransaction(this); }

    public List<Fragment> getFragments() { return new ArrayList<>(added); }

    public int getBackStackEntryCount() { return d.size(); }

    public void addOnBackStackChangedListener(OnBackStackChangedListener listener) { listeners.add(listener); }

    /**
     * Pops at once here; the library only queues the pop, to run with its other pending
     * operations.
     */
    public void popBackStack() { popBackStackImmediate(); }

    public boolean popBackStackImmediate() {
        if (d.isEmpty()) return false;
        FragmentTransaction t = d.remove(d.size() - 1);
        for (int i = t.ops.size() - 1; i >= 0; i--) {
            FragmentTransaction.Op op = t.ops.get(i);
            if (op.cmd == FragmentTransaction.OP_REMOVE) {
                addFragment(op.fragment, op.containerId);
            } else {
                removeFragment(op.fragment, false);
                for (Fragment g : op.removed) addFragment(g, g.containerId);
            }
        }
        backStackChanged();
        return true;
    }

    void execute(FragmentTransaction t) {
        for (FragmentTransaction.Op op : t.ops) {
            switch (op.cmd) {
                case FragmentTransaction.OP_ADD:
                    addFragment(op.fragment, op.containerId);
                    break;
                case FragmentTransaction.OP_REPLACE:
                    for (Fragment g : new ArrayList<>(added)) {
                        if (g != op.fragment && g.containerId == op.containerId) {
                            op.removed.add(g);
                            removeFragment(g, t.addToBackStack);
                        }
                    }
                    addFragment(op.fragment, op.containerId);
                    break;
                default:
                    removeFragment(op.fragment, t.addToBackStack);
                    break;
            }
        }
        if (t.addToBackStack) {
            d.add(t);
            backStackChanged();
        }
    }

    private void backStackChanged() {
        backCallback.setEnabled(!d.isEmpty());
        for (OnBackStackChangedListener l : new ArrayList<>(listeners)) l.onBackStackChanged();
    }

    private void addFragment(Fragment f, int containerId) {
        if (added.contains(f)) return;
        f.containerId = containerId;
        f.added = true;
        added.add(f);
        moveToState(f, state);
    }

    /** Takes the fragment out; one kept for the back stack stays created without a view. */
    private void removeFragment(Fragment f, boolean keep) {
        if (!added.remove(f)) return;
        f.added = false;
        moveToState(f, keep ? CREATED : INITIALIZING);
    }

    void dispatchState(int newState) {
        state = newState;
        for (Fragment f : new ArrayList<>(added)) moveToState(f, newState);
    }

    void dispatchDestroy() {
        state = INITIALIZING;
        for (int i = added.size() - 1; i >= 0; i--) moveToState(added.get(i), INITIALIZING);
        for (FragmentTransaction t : d) {
            for (FragmentTransaction.Op op : t.ops) for (Fragment g : op.removed) moveToState(g, INITIALIZING);
        }
    }

    ViewGroup findContainer(Fragment f) {
        if (f.containerView != null) return f.containerView;
        if (f.containerId == 0) return null;
        for (Fragment g : added) {
            if (g.containerView != null && g.containerView.getId() == f.containerId) return g.containerView;
            if (g != f && g.view != null) {
                View v = g.view.findViewById(f.containerId);
                if (v instanceof ViewGroup) return (ViewGroup) v;
            }
        }
        View v = activity.getWindow() != null ? activity.findViewById(f.containerId) : null;
        return v instanceof ViewGroup ? (ViewGroup) v : null;
    }

    void moveToState(Fragment f, int target) {
        if (f.state < CREATED && target >= CREATED) {
            f.activity = activity;
            f.fragmentManager = this;
            f.onAttach((Context) activity);
            f.onCreate(f.savedState);
            f.state = CREATED;
        }
        // Views are made once the host has started, as the library does, except for a fragment
        // named by a <fragment> tag, whose view is made while the layout is inflated.
        if (f.added && f.state >= CREATED && (target >= STARTED || (f.inLayoutTag && target >= CREATED)) && f.view == null) {
            ViewGroup container = findContainer(f);
            if (container != null) f.performCreateView(container);
        }
        if (target >= STARTED && f.state < STARTED && f.state >= CREATED) {
            f.onStart();
            f.state = STARTED;
        }
        if (target >= RESUMED && f.state < RESUMED && f.state >= STARTED) {
            f.state = RESUMED;
            f.onResume();
        }
        if (target < RESUMED && f.state == RESUMED) {
            f.onPause();
            f.state = STARTED;
        }
        if (target < STARTED && f.state == STARTED) {
            f.onStop();
            f.state = CREATED;
        }
        if ((target < CREATED || !f.added) && f.view != null) {
            f.performDestroyView();
        }
        if (target < CREATED && f.state >= CREATED) {
            f.onDestroy();
            f.onDetach();
            f.state = INITIALIZING;
            f.activity = null;
        }
    }

    /** Builds the fragment a layout names and returns the view that holds it. */
    View inflateFragmentView(View parent, String name, Context context, AttributeSet attrs) {
        String className = attrs.getAttributeValue(ANDROID_NS, "name");
        if (className == null) className = attrs.getAttributeValue(null, "class");
        int id = attrs.getAttributeResourceValue(ANDROID_NS, "id", View.NO_ID);
        String tag = attrs.getAttributeValue(ANDROID_NS, "tag");
        // A <fragment> tag also gets a FragmentContainerView holder here; the library returns the
        // fragment's own view in its place.
        FragmentContainerView holder = new FragmentContainerView(context, attrs);
        if (id != View.NO_ID) holder.setId(id);
        // There is no check that a <fragment> has an id, a tag or a parent with an id; the library
        // throws IllegalArgumentException without one.
        if (className == null) return holder;
        Fragment f;
        try {
            f = (Fragment) context.getClassLoader().loadClass(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // Throws IllegalStateException here, where the library throws
            // Fragment.InstantiationException.
            throw new IllegalStateException("Unable to instantiate fragment " + className, e);
        }
        f.Q = tag;
        f.inLayoutTag = "fragment".equals(name);
        f.containerView = holder;
        f.onInflate(context, attrs, null);
        addFragment(f, id);
        return holder;
    }
}
