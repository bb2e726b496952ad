/*
 * Static accessors that each return the ordinal of one android.graphics.BlendMode constant.
 * Callers can then match platform modes by number without holding enum values. Each call touches
 * the platform BlendMode enum, which exists only from API 29.
 */
package androidx.compose.ui.graphics;

public abstract class BlendModeOrdinals {
    /**
     * An ordinal is the constant's position in the platform enum's declaration order, so results
     * should be compared with other ordinal calls rather than with fixed numbers.
     */
    public static int clearOrdinal() {
        return android.graphics.BlendMode.CLEAR.ordinal();
    }

    public static int srcOrdinal() {
        return android.graphics.BlendMode.SRC.ordinal();
    }

    public static int dstOverOrdinal() {
        return android.graphics.BlendMode.DST_OVER.ordinal();
    }

    public static int srcInOrdinal() {
        return android.graphics.BlendMode.SRC_IN.ordinal();
    }

    public static int screenOrdinal() {
        return android.graphics.BlendMode.SCREEN.ordinal();
    }

    public static int overlayOrdinal() {
        return android.graphics.BlendMode.OVERLAY.ordinal();
    }

    public static int darkenOrdinal() {
        return android.graphics.BlendMode.DARKEN.ordinal();
    }

    public static int lightenOrdinal() {
        return android.graphics.BlendMode.LIGHTEN.ordinal();
    }

    public static int colorDodgeOrdinal() {
        return android.graphics.BlendMode.COLOR_DODGE.ordinal();
    }

    public static int colorBurnOrdinal() {
        return android.graphics.BlendMode.COLOR_BURN.ordinal();
    }

    public static int hardLightOrdinal() {
        return android.graphics.BlendMode.HARD_LIGHT.ordinal();
    }

    public static int softLightOrdinal() {
        return android.graphics.BlendMode.SOFT_LIGHT.ordinal();
    }

    public static int differenceOrdinal() {
        return android.graphics.BlendMode.DIFFERENCE.ordinal();
    }

    public static int exclusionOrdinal() {
        return android.graphics.BlendMode.EXCLUSION.ordinal();
    }

    /**
     * MODULATE and MULTIPLY are separate platform constants with separate ordinals.
     */
    public static int modulateOrdinal() {
        return android.graphics.BlendMode.MODULATE.ordinal();
    }

    public static int multiplyOrdinal() {
        return android.graphics.BlendMode.MULTIPLY.ordinal();
    }
}
