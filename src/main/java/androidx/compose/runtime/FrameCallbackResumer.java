/*
 * Delivers one stored frame time to a BroadcastFrameClock awaiter. It runs the awaiter's onFrame
 * callback with that time and hands the outcome to the awaiter's continuation. It returns Unit in
 * every case.
 */
package androidx.compose.runtime;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class FrameCallbackResumer implements Function1 {
    public final long frameTime;

    public FrameCallbackResumer(long frameTime) {
        this.frameTime = frameTime;
    }

    @Override
    public final Object invoke(Object obj) {
        // Any argument other than a FrameAwaiter fails here with ClassCastException.
        BroadcastFrameClock.FrameAwaiter frameAwaiter = (BroadcastFrameClock.FrameAwaiter) obj;
        Function1 onFrame = frameAwaiter.onFrame;
        // An awaiter with no callback, or with no continuation, is skipped, so nothing is run or
        // resumed.
        if (onFrame != null) {
            CancellableContinuationImpl continuation = frameAwaiter.continuation;
            if (continuation != null) {
                // Resume with the callback's result, or with its failure
                Object result;
                try {
                    result = onFrame.invoke(frameTime);
                } catch (Throwable e) {
                    result = ResultKt.createFailure(e);
                }
                continuation.resumeWith(result);
            }
        }
        return Unit.INSTANCE;
    }
}
