/*
 * Supplies a frame clock: the Choreographer-backed clock when a main Looper exists, otherwise the
 * fallback clock.
 */
package androidx.compose.runtime;

import android.os.Looper;

import kotlin.jvm.functions.Function0;

public final class ChoreographerFrameClockProvider implements Function0 {
    @Override
    public final Object invoke() {
        return Looper.getMainLooper() != null ? DefaultChoreographerFrameClock.INSTANCE : FallbackFrameClock.INSTANCE;
    }
}
