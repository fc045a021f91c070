// Stand-in for androidx.navigation.ui.AppBarConfiguration: the set of top-level destination ids.
// Builder field a holds the ids given to it.
package androidx.navigation.ui;

import java.util.HashSet;
import java.util.Set;

public final class AppBarConfiguration {
    private final Set<Integer> topLevelDestinations;

    public AppBarConfiguration(Set<Integer> topLevelDestinations) { this.topLevelDestinations = topLevelDestinations; }

    public Set<Integer> getTopLevelDestinations() { return topLevelDestinations; }

    public static final class Builder {
        public final HashSet<Integer> a = new HashSet<>();

        public Builder(int... topLevelDestinationIds) {
            for (int id : topLevelDestinationIds) a.add(id);
        }

        public AppBarConfiguration build() { return new AppBarConfiguration(a); }
    }
}
