package androidx.compose.runtime;

import android.os.Looper;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

public final class ChoreographerFrameClockProvider implements Function0 {
    @Override
    public final Object invoke() {
        Lazy defaultClock = ActualAndroid_androidKt__MonotonicFrameClock_androidKt.a;
        // Without a prepared main looper, the fallback clock is returned.
        return Looper.getMainLooper() != null ? DefaultChoreographerFrameClock.INSTANCE : FallbackFrameClock.INSTANCE;
    }
}
