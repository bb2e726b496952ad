package androidx.cardview;

public final class R {
    public static final class attr {
    }

    public static final class color {
    }

    public static final class dimen {
    }

    public static final class style {
    }

    public static final class styleable {
        public static final int[] ATTRS = {
                16843071, 16843072, 2130968743, 2130968744, 2130968745, 2130968747, 2130968748,
                2130968749, 2130968939, 2130968940, 2130968942, 2130968943, 2130968945};
    }
}
