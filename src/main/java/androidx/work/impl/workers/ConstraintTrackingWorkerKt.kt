/*
 * Suspends until tracking a work spec reports its constraints as not met, then returns the reason
 * code held in that state.
 */
package androidx.work.impl.workers

import androidx.work.Logger
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.WorkConstraintsTracker
import androidx.work.impl.model.WorkSpec
import java.util.Objects
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach

public val tag: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

/**
 * Collection ends at the first ConstraintsNotMet emission, so earlier states only pass through
 * onEach; if the flow completes without one, first() throws NoSuchElementException.
 */
public suspend fun WorkConstraintsTracker.awaitConstraintsNotMet(spec: WorkSpec): Int =
    track(spec)
        .onEach {
            // the logger is fetched for each change, but nothing is written
            Logger.get()
            Objects.toString(spec)
        }
        .filterIsInstance<ConstraintsState.ConstraintsNotMet>()
        .first()
        .reason
