// Stand-in for a Compose runtime class (not on this classpath: the served ones keep these members
// private or lack them), with only what the library pieces in src/main/java call.
package androidx.compose.runtime.snapshots;

/** A state object that remembers the kinds of reader (bit masks) that have read it. */
public class StateObjectImpl {
    private int readerKinds;

    public final void recordReadIn(int readerKind) {
        // A plain or, where Compose updates the mask atomically.
        readerKinds |= readerKind;
    }

    /** Whether a reader of that kind read it. */
    public final boolean isReadIn(int readerKind) {
        return (readerKinds & readerKind) != 0;
    }
}
