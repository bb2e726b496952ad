// Stand-in for a Compose runtime class (not on this classpath: the served ones keep these members
// private or lack them), with only what the library pieces in src/main/java call.
package androidx.compose.runtime;

/** The frame clock driven by the main thread's Choreographer. */
public final class DefaultChoreographerFrameClock {
    public static final DefaultChoreographerFrameClock INSTANCE = new DefaultChoreographerFrameClock();
}
