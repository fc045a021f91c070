// Stand-in for androidx.navigation.NavDestination: one destination of a navigation graph (a fragment
// class with an id and a label). Field y is the id, as the code reads it.
package androidx.navigation;

public class NavDestination {
    /** The destination id. */
    public int y;
    private final String className;
    private final CharSequence label;

    public NavDestination(int id, String className, CharSequence label) {
        this.y = id;
        this.className = className;
        this.label = label;
    }

    public final int getId() { return y; }

    public final CharSequence getLabel() { return label; }

    public final String getClassName() { return className; }

    @Override
    public String toString() { return "NavDestination(0x" + Integer.toHexString(y) + ") " + className + " label=" + label; }
}
