/*
 * Tests whether a map entry's Long timestamp is at least one minute older than the captured time,
 * for use with filters such as removeIf over entry sets.
 */
package com.fennerix.app.include;

import java.util.Map;
import java.util.function.Predicate;

public final class StaleEntryPredicate implements Predicate {
    public final long now;

    public StaleEntryPredicate(long now) {
        this.now = now;
    }

    @Override
    public final boolean test(Object obj) {
        Map.Entry entry = (Map.Entry) obj;
        // Values must be Long, or the cast throws. Example: now 100000 and value 40000 differ by
        // 60000, so the entry counts as stale.
        long longValue = (Long)entry.getValue();
        // Entries older than one minute are stale.
        return (now - longValue) >= 60000L;
    }
}
