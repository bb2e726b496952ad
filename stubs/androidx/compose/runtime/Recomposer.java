// Stand-in for a Compose runtime class (not on this classpath: the served ones keep these members
// private or lack them), with only what the library pieces in src/main/java call.
package androidx.compose.runtime;

import androidx.collection.MutableScatterSet;

import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class Recomposer {
    /** From Idle up, a Recomposer takes changes. */
    public enum State { ShutDown, ShuttingDown, Inactive, InactivePendingWork, Idle, PendingWork }

    /** The lock. */
    public final Object stateLock = new Object();
    /** Its state. */
    public final MutableStateFlow<State> state = StateFlowKt.MutableStateFlow(State.Idle);
    /** The invalidations recorded since the last recomposition. */
    public final MutableScatterSet<Object> snapshotInvalidations = new MutableScatterSet<>();
    /** The recomposition loop, when it is waiting for work. */
    public CancellableContinuation<Unit> workContinuation;

    /**
     * Called with the lock held: when there is work and the loop waits for it, hands back the
     * loop's continuation (once) to resume, else null.
     */
    public CancellableContinuation<Unit> deriveStateLocked() {
        // Only snapshot invalidations count as work here; Compose's Recomposer also weighs other
        // pending work.
        if (snapshotInvalidations.isEmpty() || workContinuation == null) {
            return null;
        }
        CancellableContinuation<Unit> continuation = workContinuation;
        workContinuation = null;
        state.setValue(State.PendingWork);
        return continuation;
    }
}
