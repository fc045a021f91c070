// Stand-in for androidx.core.graphics.Insets: four edge sizes; fields a, b, c, d are left, top,
// right, bottom as the code reads them.
package androidx.core.graphics;

public final class Insets {
    public static final Insets NONE = new Insets(0, 0, 0, 0);
    public final int a;
    public final int b;
    public final int c;
    public final int d;

    private Insets(int left, int top, int right, int bottom) { a = left; b = top; c = right; d = bottom; }

    public static Insets of(int left, int top, int right, int bottom) { return new Insets(left, top, right, bottom); }

    public static Insets toCompatInsets(android.graphics.Insets insets) { return of(insets.left, insets.top, insets.right, insets.bottom); }

    @Override
    public String toString() { return "Insets{left=" + a + ", top=" + b + ", right=" + c + ", bottom=" + d + "}"; }
}
