// Stand-in for a Compose runtime class (not on this classpath: the served ones keep these members
// private or lack them), with only what the library pieces in src/main/java call.
package androidx.compose.runtime;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class BroadcastFrameClock {
    /** One coroutine waiting for the next frame: its continuation and what it runs on the frame. */
    public static final class FrameAwaiter {
        public final CancellableContinuationImpl continuation;
        public final Function1 onFrame;

        public FrameAwaiter(Function1 onFrame, CancellableContinuationImpl continuation) {
            this.onFrame = onFrame;
            this.continuation = continuation;
        }
    }
}
