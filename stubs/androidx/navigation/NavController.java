// Stand-in for androidx.navigation.NavController: keeps the navigation back stack over a
// FragmentManager. The graph resource (res/navigation/*.xml: <navigation app:startDestination>
// with <fragment android:id android:name android:label> children) maps destination ids to fragment
// classes; navigate replaces the fragment in the host container (on the back stack except for the
// root), honouring popUpTo/inclusive and launchSingleTop; a back-stack pop, by the controller or
// by the FragmentManager on a back press, returns to the previous destination. Listeners hear each
// change.
package androidx.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class NavController {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public interface OnDestinationChangedListener {
        void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments);
    }

    private static final class Entry {
        final NavDestination destination;
        final Bundle arguments;

        Entry(NavDestination destination, Bundle arguments) { this.destination = destination; this.arguments = arguments; }
    }

    private final Context context;
    private final FragmentManager fragmentManager;
    private final int containerId;
    private final LinkedHashMap<Integer, NavDestination> destinations = new LinkedHashMap<>();
    private final ArrayList<Entry> backStack = new ArrayList<>();
    private final ArrayList<OnDestinationChangedListener> listeners = new ArrayList<>();
    private int startDestination;
    /** Number of FragmentManager back-stack records this controller made that are still there. */
    private int managerBase;
    private boolean changing;

    public NavController(Context context, FragmentManager fragmentManager, int containerId) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        fragmentManager.addOnBackStackChangedListener(this::onManagerBackStackChanged);
    }

    /** Reads the navigation graph resource. */
    public void setGraph(int graphResId) {
        Resources res = context.getResources();
        try (XmlResourceParser p = res.getXml(graphResId)) {
            int type;
            while ((type = p.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) continue;
                if ("navigation".equals(p.getName()) && startDestination == 0) {
                    for (int i = 0; i < p.getAttributeCount(); i++) {
                        if ("startDestination".equals(p.getAttributeName(i))) startDestination = p.getAttributeResourceValue(i, 0);
                    }
                } else if ("fragment".equals(p.getName()) || "dialog".equals(p.getName())) {
                    int id = p.getAttributeResourceValue(ANDROID_NS, "id", 0);
                    String className = p.getAttributeValue(ANDROID_NS, "name");
                    int labelRes = p.getAttributeResourceValue(ANDROID_NS, "label", 0);
                    CharSequence label = labelRes != 0 ? res.getText(labelRes) : p.getAttributeValue(ANDROID_NS, "label");
                    if (id != 0) destinations.put(id, new NavDestination(id, className, label));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read navigation graph " + graphResId, e);
        }
    }

    /** Shows the start destination when nothing is shown yet. */
    public void showStartIfEmpty() {
        if (backStack.isEmpty() && startDestination != 0) navigate(startDestination, null, null);
    }

    public void addOnDestinationChangedListener(OnDestinationChangedListener listener) {
        listeners.add(listener);
        if (!backStack.isEmpty()) {
            Entry top = backStack.get(backStack.size() - 1);
            listener.onDestinationChanged(this, top.destination, top.arguments);
        }
    }

    public void navigate(int destinationId) { navigate(destinationId, null, null); }

    public void navigate(int destinationId, Bundle args) { navigate(destinationId, args, null); }

    public void navigate(int destinationId, Bundle args, NavOptions options) {
        // Only destination ids are looked up; the library also accepts action ids, taking their
        // destination and options.
        NavDestination destination = destinations.get(destinationId);
        if (destination == null) {
            String name;
            try { name = context.getResources().getResourceName(destinationId); } catch (Resources.NotFoundException e) { name = "0x" + Integer.toHexString(destinationId); }
            throw new IllegalArgumentException("Navigation destination " + name + " is unknown to this NavController");
        }
        changing = true;
        try {
            if (options != null && options.getPopUpToId() != -1) popTo(options.getPopUpToId(), options.isPopUpToInclusive());
            Entry top = backStack.isEmpty() ? null : backStack.get(backStack.size() - 1);
            if (options != null && options.shouldLaunchSingleTop() && top != null && top.destination.getId() == destinationId) {
                backStack.set(backStack.size() - 1, new Entry(destination, args));
            } else {
                Fragment fragment;
                try {
                    fragment = (Fragment) context.getClassLoader().loadClass(destination.getClassName()).getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot create fragment " + destination.getClassName(), e);
                }
                if (args != null) fragment.setArguments(args);
                FragmentTransaction t = fragmentManager.beginTransaction();
                if (options != null) t.setCustomAnimations(options.getEnterAnim(), options.getExitAnim(), options.getPopEnterAnim(), options.getPopExitAnim());
                t.replace(containerId, fragment);
                boolean root = backStack.isEmpty();
                if (!root) t.addToBackStack(String.valueOf(destinationId));
                backStack.add(new Entry(destination, args));
                t.commit();
                if (!root) managerBase++;
            }
        } finally {
            changing = false;
        }
        dispatchChanged();
    }

    /** Pops entries above the given destination (and it too when inclusive). */
    private void popTo(int destinationId, boolean inclusive) {
        int index = -1;
        for (int k = backStack.size() - 1; k >= 0; k--) if (backStack.get(k).destination.getId() == destinationId) { index = k; break; }
        if (index < 0) return;
        int keep = inclusive ? index : index + 1;
        while (backStack.size() > keep) popOne();
    }

    private void popOne() {
        backStack.remove(backStack.size() - 1);
        if (!backStack.isEmpty() && managerBase > 0) {
            managerBase--;
            fragmentManager.popBackStackImmediate();
        }
    }

    public boolean popBackStack() {
        // Never pops the last entry; the library's popBackStack can also pop the start
        // destination, leaving nothing shown.
        if (backStack.size() <= 1) return false;
        changing = true;
        try { popOne(); } finally { changing = false; }
        dispatchChanged();
        return true;
    }

    /** Follows pops the FragmentManager made by itself (a back press). */
    private void onManagerBackStackChanged() {
        if (changing) return;
        int records = fragmentManager.getBackStackEntryCount();
        if (records < managerBase) {
            while (managerBase > records && backStack.size() > 1) {
                backStack.remove(backStack.size() - 1);
                managerBase--;
            }
            dispatchChanged();
        }
    }

    private void dispatchChanged() {
        if (backStack.isEmpty()) return;
        Entry top = backStack.get(backStack.size() - 1);
        for (OnDestinationChangedListener l : new ArrayList<>(listeners)) l.onDestinationChanged(this, top.destination, top.arguments);
    }
}
