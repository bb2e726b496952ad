// Stand-in for a Compose runtime class (not on this classpath: the served ones keep these members
// private or lack them), with only what the library pieces in src/main/java call.
package androidx.compose.runtime;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class ActualAndroid_androidKt__MonotonicFrameClock_androidKt {
    /** The default frame clock, chosen once, on first use. */
    public static final Lazy a = LazyKt.lazy(new ChoreographerFrameClockProvider());
}
