// Stand-in for a Compose runtime class (not on this classpath: the served ones keep these members
// private or lack them), with only what the library pieces in src/main/java call.
package androidx.compose.runtime.collection;

import androidx.collection.ScatterSet;

import java.util.AbstractSet;
import java.util.Iterator;

/** A ScatterSet seen as a java.util.Set. */
public final class ScatterSetWrapper<E> extends AbstractSet<E> {
    public final ScatterSet<E> set;

    public ScatterSetWrapper(ScatterSet<E> set) {
        this.set = set;
    }

    @Override
    public Iterator<E> iterator() {
        return set.asSet().iterator();
    }

    @Override
    public int size() {
        return set.getSize();
    }
}
