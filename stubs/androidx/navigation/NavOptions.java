// Stand-in for androidx.navigation.NavOptions and its Builder. The code sets the Builder's fields
// directly: a = launchSingleTop, c = popUpTo id, d = popUpTo inclusive,
// e = popUpTo saveState, f/g/h/i = enter/exit/popEnter/popExit animations.
package androidx.navigation;

public final class NavOptions {
    private final boolean singleTop, popUpToInclusive;
    private final int popUpToId, enterAnim, exitAnim, popEnterAnim, popExitAnim;

    NavOptions(Builder b) {
        singleTop = b.a; popUpToId = b.c; popUpToInclusive = b.d;
        enterAnim = b.f; exitAnim = b.g; popEnterAnim = b.h; popExitAnim = b.i;
    }

    public boolean shouldLaunchSingleTop() { return singleTop; }

    public int getPopUpToId() { return popUpToId; }

    public boolean isPopUpToInclusive() { return popUpToInclusive; }

    public int getEnterAnim() { return enterAnim; }

    public int getExitAnim() { return exitAnim; }

    public int getPopEnterAnim() { return popEnterAnim; }

    public int getPopExitAnim() { return popExitAnim; }

    public static final class Builder {
        public boolean a;
        public int c = -1;
        public boolean d;
        public boolean e;
        public int f = -1;
        public int g = -1;
        public int h = -1;
        public int i = -1;

        public Builder() {}

        public NavOptions build() { return new NavOptions(this); }
    }
}
