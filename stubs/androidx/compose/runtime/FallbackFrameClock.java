// Stand-in for a Compose runtime class (not on this classpath: the served ones keep these members
// private or lack them), with only what the library pieces in src/main/java call.
package androidx.compose.runtime;

/** The frame clock used where there is no main looper. */
public final class FallbackFrameClock {
    public static final FallbackFrameClock INSTANCE = new FallbackFrameClock();
}
