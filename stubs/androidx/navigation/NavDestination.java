// Stand-in for androidx.navigation.NavDestination: one destination of a navigation graph (a fragment
// class with an id and a label).
package androidx.navigation;

public class NavDestination {
    private final int id;
    private final String className;
    private final CharSequence label;

    public NavDestination(int id, String className, CharSequence label) {
        this.id = id;
        this.className = className;
        this.label = label;
    }

    public final int getId() { return id; }

    public final CharSequence getLabel() { return label; }

    public final String getClassName() { return className; }

    @Override
    public String toString() { return "NavDestination(0x" + Integer.toHexString(id) + ") " + className + " label=" + label; }
}
