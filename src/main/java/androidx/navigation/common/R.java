package androidx.navigation.common;

public final class R {
    public static final class attr {
    }

    public static final class styleable {
        public static final int[] a = new int[]{16842960, 2130969007, 2130969066, 2130969077, 2130969270, 2130969581, 2130969582, 2130969583, 2130969584, 2130969585, 2130969636};
        public static final int[] b = new int[]{16842755, 16843245, 2130968642, 2130969537};
        public static final int[] c = new int[]{16844014, 2130968579, 2130969468, 2130969935};
        public static final int[] d = new int[]{2130969716};
        public static final int[] e = new int[]{16842753, 16842960, 2130969642};
    }
}
