/*
 * Groups static wrappers around API 29 platform calls. One part returns ordinals of further
 * BlendMode constants. Another creates WindowInsets.Builder instances and sets individual inset
 * kinds on them. The last forwards styleable attribute data to a CoordinatorLayout. Every method
 * makes one platform call and adds no state.
 */
package androidx.compose.ui.graphics;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.WindowInsets;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class BlendModeWindowInsetsHelper {
    /**
     * These ordinals cover BlendMode constants that BlendModeOrdinals does not read; the two sets
     * share none.
     */
    public static int dstOrdinal() {
        return android.graphics.BlendMode.DST.ordinal();
    }

    public static int srcOverOrdinal() {
        return android.graphics.BlendMode.SRC_OVER.ordinal();
    }

    public static int dstInOrdinal() {
        return android.graphics.BlendMode.DST_IN.ordinal();
    }

    public static int srcOutOrdinal() {
        return android.graphics.BlendMode.SRC_OUT.ordinal();
    }

    public static int dstOutOrdinal() {
        return android.graphics.BlendMode.DST_OUT.ordinal();
    }

    public static int hueOrdinal() {
        return android.graphics.BlendMode.HUE.ordinal();
    }

    public static int saturationOrdinal() {
        return android.graphics.BlendMode.SATURATION.ordinal();
    }

    public static int colorOrdinal() {
        return android.graphics.BlendMode.COLOR.ordinal();
    }

    public static int luminosityOrdinal() {
        return android.graphics.BlendMode.LUMINOSITY.ordinal();
    }

    /**
     * Each setter changes the given builder in place and discards the builder that the platform
     * call returns.
     */
    public static void setMandatorySystemGestureInsets(WindowInsets.Builder builder,
                                                       android.graphics.Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }

    public static void setStableInsets(WindowInsets.Builder builder, android.graphics.Insets insets) {
        builder.setStableInsets(insets);
    }

    public static void setSystemGestureInsets(WindowInsets.Builder builder,
                                              android.graphics.Insets insets) {
        builder.setSystemGestureInsets(insets);
    }

    public static void setSystemWindowInsets(WindowInsets.Builder builder,
                                             android.graphics.Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static void setTappableElementInsets(WindowInsets.Builder builder,
                                                android.graphics.Insets insets) {
        builder.setTappableElementInsets(insets);
    }

    /**
     * A builder with no insets set yet.
     */
    public static WindowInsets.Builder createBuilder() {
        return new WindowInsets.Builder();
    }

    /**
     * A builder that starts from the values of the given insets.
     */
    public static WindowInsets.Builder createBuilderFrom(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }

    /**
     * Forwards to the View method saveAttributeDataForStyleable. It passes a fixed attribute id as
     * the default style attribute and 0 as the default style resource, so the data is recorded for
     * the given attrs and typed array.
     */
    public static void saveStyleableAttributes(
            CoordinatorLayout coordinatorLayout,
            Context context,
            int[] attrs,
            AttributeSet attributeSet,
            TypedArray typedArray) {
        coordinatorLayout.saveAttributeDataForStyleable(context, attrs,
                attributeSet, typedArray,
                2130968949, 0);
    }
}
