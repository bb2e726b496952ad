package app.state;

import android.os.Bundle;

import androidx.core.os.BundleKt;
import androidx.lifecycle.internal.SavedStateHandleImpl;
import androidx.savedstate.SavedStateRegistry;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import kotlinx.coroutines.flow.MutableStateFlow;

/*
 * Stores the current flow values and provider states into the handle,
 * then bundles all of the handle's regular values.
 */

public final class SavedStateHandleSaver implements SavedStateRegistry.SavedStateProvider {
    public final SavedStateHandleImpl handle;

    public SavedStateHandleSaver(SavedStateHandleImpl handle) {
        this.handle = handle;
    }

    /**
     * Both loops run before the map is read below, so whatever they pass to handle.set is in place
     * when the bundle is built.
     */
    @Override
    public final Bundle saveState() {
        // Iterates the map returned by MapsKt.toMap rather than handle.mutableFlows itself, so the
        // loop body never walks the live field directly.
        for (Map.Entry<String, MutableStateFlow> mutableStateFlowEntry : MapsKt.toMap(
                handle.mutableFlows
        ).entrySet()) {
            Object value = mutableStateFlowEntry.getValue().getValue();
            handle.set(value, mutableStateFlowEntry.getKey());
        }

        for (Map.Entry<String, SavedStateRegistry.SavedStateProvider> savedStateProviderEntry
                : MapsKt.toMap(handle.providers).entrySet()) {
            // Each provider is asked for its state at save time, so the bundle reflects its state
            // now rather than at registration.
            Bundle savedProviderState = savedStateProviderEntry.getValue().saveState();
            handle.set(savedProviderState, savedStateProviderEntry.getKey());
        }

        Map<String, Object> regularValues = handle.regular;

        // Each entry becomes a Pair so the whole map fits bundleOf's varargs in one call.
        return BundleKt.bundleOf(regularValues.entrySet().stream().map(mapEntry -> new Pair<>(
                mapEntry.getKey(), mapEntry.getValue()
        )).toArray(Pair[]::new));
    }
}
