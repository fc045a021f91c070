package androidx.recyclerview;

public final class R {
    public static final class attr {
    }

    public static final class dimen {
    }

    public static final class id {
    }

    public static final class styleable {
        public static final int[] a = new int[]{16842948, 16842987, 16842993, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969274, 2130969637, 2130969699, 2130969714};
    }
}
