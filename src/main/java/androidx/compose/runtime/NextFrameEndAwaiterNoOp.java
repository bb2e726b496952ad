/*
 * Consumes a NextFrameEndAwaiter and returns Unit; a null argument throws NullPointerException,
 * and another type throws ClassCastException.
 */
package androidx.compose.runtime;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NextFrameEndAwaiterNoOp implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        ((NextFrameEndCallbackQueue.NextFrameEndAwaiter) obj).getClass();
        return Unit.INSTANCE;
    }
}
