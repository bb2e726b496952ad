/*
 * Two unrelated two-argument functions share this class, chosen by mode. Mode 0 receives a set of
 * changed objects and a snapshot, and records the changes on a Recomposer. Under its stateLock it
 * adds them to snapshotInvalidations and asks the recomposer for a continuation to resume. Any
 * other mode is a fold step over a flow emitter's coroutine context, compared with a
 * SafeCollector's collect context. It counts matching elements, returns Integer.MIN_VALUE on a
 * mismatch, and throws when the emitting Job does not descend from the collector's Job.
 */
package androidx.compose.runtime;

import androidx.collection.MutableScatterSet;
import androidx.collection.ScatterMapKt;
import androidx.compose.runtime.collection.ScatterSetWrapper;
import androidx.compose.runtime.snapshots.Snapshot;
import androidx.compose.runtime.snapshots.StateObjectImpl;

import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.ChildHandle;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.internal.SafeCollector;
import kotlinx.coroutines.internal.ScopeCoroutine;

public final class Function2Dispatcher implements Function2 {
    /**
     * 0 selects the recomposer branch; every other value selects the flow-context branch.
     */
    public final int mode;
    /**
     * Cast to Recomposer for mode 0 and to SafeCollector otherwise, so a target of the wrong type
     * fails with ClassCastException.
     */
    public final Object target;

    public Function2Dispatcher(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CancellableContinuation<Unit> cancellableContinuation;
        switch (this.mode) {
            case 0:
                Recomposer recomposer = (Recomposer) this.target;
                Set<? extends Object> set = (Set) obj;
                Snapshot snapshot = (Snapshot) obj2;
                synchronized (recomposer.stateLock) {
                    // Changes arriving while the state is below Idle are dropped, and nothing is
                    // resumed.
                    if (recomposer.state.getValue().compareTo(Recomposer.State.Idle) >= 0) {
                        MutableScatterSet invalidations = recomposer.snapshotInvalidations;
                        // Fast path that walks the scatter set's backing arrays directly, applying
                        // the same filter as the plain iteration below.
                        if (set instanceof ScatterSetWrapper) {
                            ScatterSetWrapper scatterSetWrapper = (ScatterSetWrapper) set;
                            Object[] elements = scatterSetWrapper.set.elements;
                            long[] metadata = scatterSetWrapper.set.metadata;
                            // Index of the last metadata word to scan; when it is negative the set
                            // has nothing to visit.
                            int length = metadata.length - 2;
                            if (length >= 0) {
                                int groupIndex = 0;
                                while (true) {
                                    long word = metadata[groupIndex];
                                    // A word is skipped only when every control byte has its high
                                    // bit set and its low bit clear, i.e. no byte in it can mark a
                                    // filled slot.
                                    if ((((~word) << 7) & word & ScatterMapKt.BitmaskMsb) != ScatterMapKt.BitmaskMsb) {
                                        // Eight slots for each word before the last and seven for
                                        // the last: with length 2, groupIndex 0 gives ~(-2)=1,
                                        // 1>>>31=0, so 8; groupIndex 2 gives ~0=-1, whose >>>31 is
                                        // 1, so 7.
                                        int slotCount = 8 - ((~(groupIndex - length)) >>> 31);
                                        for (int slot = 0; slot < slotCount; slot++) {
                                            // A control byte below 128 (high bit clear) marks a
                                            // filled slot.
                                            if ((word & 255) < 128) {
                                                // Element index is word index times 8 plus slot,
                                                // e.g. word 2, slot 3 gives 19.
                                                Object element = elements[(groupIndex << 3) + slot];
                                                // Plain objects are always recorded; a
                                                // StateObjectImpl only when isReadIn(1) returns true.
                                                if (!(element instanceof StateObjectImpl) || ((StateObjectImpl) element).isReadIn(1)) {
                                                    invalidations.add(element);
                                                }
                                            }
                                            // Moves the next control byte into the low 8 bits.
                                            word >>= 8;
                                        }
                                        // Only the last word yields fewer than 8 slots, so this
                                        // ends the scan right after it.
                                        if (slotCount != 8) {
                                            break;
                                        }
                                    }
                                    // Also ends the scan when the last word was skipped as empty.
                                    if (groupIndex == length) {
                                        break;
                                    }
                                    groupIndex++;
                                }
                            }
                        } else {
                            // Any other Set implementation is iterated normally with the same
                            // filter.
                            for (Object next : set) {
                                if (!(next instanceof StateObjectImpl) || ((StateObjectImpl) next).isReadIn(1)) {
                                    invalidations.add(next);
                                }
                            }
                        }
                        // The returned continuation, or null, is resumed only after stateLock has
                        // been released.
                        cancellableContinuation = recomposer.deriveStateLocked();
                    } else {
                        cancellableContinuation = null;
                    }
                }
                if (cancellableContinuation != null) {
                    cancellableContinuation.resumeWith(Unit.INSTANCE);
                }
                return Unit.INSTANCE;
            default:
                SafeCollector safeCollector = (SafeCollector) this.target;
                // intValue is the running count folded so far; element is one element of the
                // emitter's context.
                int intValue = (Integer) obj;
                CoroutineContext.Element element = (CoroutineContext.Element) obj2;
                CoroutineContext.Key<?> key = element.getKey();
                // The collector's element under the same key, or null if its context has none.
                CoroutineContext.Element collectElement = safeCollector.collectContext.get(key);
                if (key == Job.Key) {
                    Job collectJob = (Job) collectElement;
                    Job emitterJob = (Job) element;
                    // Climbs from the emitter's Job through ScopeCoroutine parent handles. It
                    // stops at the collector's Job, at a Job that is not a ScopeCoroutine, or at
                    // null.
                    while (true) {
                        if (emitterJob == null) {
                            break;
                        } else if (emitterJob == collectJob || !(emitterJob instanceof ScopeCoroutine)) {
                            break;
                        } else {
                            ChildHandle childHandle = ((ScopeCoroutine) emitterJob).getParentHandle$kotlinx_coroutines_core();
                            if (childHandle != null) {
                                emitterJob = childHandle.getParent();
                            } else {
                                emitterJob = null;
                            }
                        }
                    }
                    // Reaching anything other than the collector's Job, null included, means the
                    // emission came from another coroutine.
                    if (emitterJob != collectJob) {
                        throw new IllegalStateException("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " + emitterJob + ", expected child of " + collectJob + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'");
                    } else if (collectJob != null) {
                        // Both Jobs null leaves the count unchanged; a matched non-null Job adds
                        // one.
                        return Integer.valueOf(intValue + 1);
                    } else {
                        return Integer.valueOf(intValue);
                    }
                } else if (element != collectElement) {
                    // A non-Job element that differs from the collector's marks the whole context
                    // as mismatched.
                    return Integer.MIN_VALUE;
                } else {
                    return Integer.valueOf(intValue + 1);
                }
        }
    }
}
