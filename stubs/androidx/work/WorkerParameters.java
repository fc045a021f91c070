// Stand-in for androidx.work.WorkerParameters: identifies one run of a worker.
package androidx.work;

import java.util.UUID;

public final class WorkerParameters {
    private final UUID id;

    public WorkerParameters() { this(UUID.randomUUID()); }

    public WorkerParameters(UUID id) { this.id = id; }

    public UUID getId() { return id; }
}
