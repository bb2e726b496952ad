/*
 * Comparator over Invalidation values whose compare casts both arguments, so a wrong type fails
 * with ClassCastException before throw null raises NullPointerException.
 */
package androidx.compose.runtime;

import java.util.Comparator;

public final class InvalidationComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        Invalidation invalidation = (Invalidation) obj;
        Invalidation invalidation2 = (Invalidation) obj2;
        // Ordering is not supported here; always throws
        throw null;
    }
}
