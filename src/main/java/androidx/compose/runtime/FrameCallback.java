/*
 * Abstract one-argument function type that declares no members of its own.
 */
package androidx.compose.runtime;

import kotlin.jvm.functions.Function1;

public abstract class FrameCallback implements Function1 {
}
