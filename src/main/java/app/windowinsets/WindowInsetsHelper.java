/*
 * Thin static wrappers over platform window-insets APIs. They read the SDK extension version for
 * level 30, build insets-animation bounds and animations, and set insets by type mask on a
 * builder.
 */
package app.windowinsets;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class WindowInsetsHelper {
    /**
     * Passes level 30 to SdkExtensions.getExtensionVersion and returns its result unchanged.
     */
    public static int getExtensionVersion30() {
        return android.os.ext.SdkExtensions.getExtensionVersion(30);
    }

    public static WindowInsetsAnimation.Bounds createBounds(Insets lowerBound,
                                                            Insets upperBound) {
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }

    /**
     * The interpolator and duration are handed to the platform constructor as given.
     */
    public static WindowInsetsAnimation createAnimation(int typeMask,
                                                        Interpolator interpolator,
                                                        long durationMillis) {
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }

    /**
     * The same insets apply to every type whose bit is set in typeMask.
     */
    public static void setInsets(WindowInsets.Builder builder,
                                 int typeMask, Insets insets) {
        builder.setInsets(typeMask, insets);
    }
}
