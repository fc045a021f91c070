/*
 * Predicate for pruning weak references whose target has been collected, for example with
 * removeIf; any element that is not a WeakReference throws ClassCastException.
 */
package com.fennerix.app.include;

import java.lang.ref.WeakReference;
import java.util.function.Predicate;

// Matches weak references whose referent has been cleared.
public final class ClearedReferenceFilter implements Predicate {
    @Override
    public final boolean test(Object o) {
        return ((WeakReference) o).get() == null;
    }
}
