// Stand-in for lifecycle's SavedStateHandleImpl (2.9 and later keep its maps private; lifecycle here
// is 2.6), with only what app.state.SavedStateHandleSaver calls.
package androidx.lifecycle.internal;

import androidx.savedstate.SavedStateRegistry;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class SavedStateHandleImpl {
    /** The regular values, by key. */
    public final Map<String, Object> regular = new LinkedHashMap<>();
    /** The saved-state providers, by key. */
    public final Map<String, SavedStateRegistry.SavedStateProvider> providers = new LinkedHashMap<>();
    /** The mutable flows handed out, by key. */
    public final Map<String, MutableStateFlow> mutableFlows = new LinkedHashMap<>();

    /** Sets the regular value of key. */
    public final void set(Object value, String key) {
        // Unlike lifecycle's, this leaves any flow for key unchanged.
        regular.put(key, value);
    }
}
