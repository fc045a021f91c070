// Stand-in for androidx.work.WorkRequest: the worker class to run (and, for periodic work, its interval).
package androidx.work;

import java.util.UUID;

public abstract class WorkRequest {
    private final UUID id = UUID.randomUUID();
    private final Class<? extends ListenableWorker> workerClass;

    WorkRequest(Class<? extends ListenableWorker> workerClass) { this.workerClass = workerClass; }

    public UUID getId() { return id; }

    public Class<? extends ListenableWorker> getWorkerClass() { return workerClass; }
}
