// Stand-in for androidx.work.WorkManager: keeps enqueued unique work per process. There is no job
// scheduler behind it; the host (a test or the start) runs enqueued work with runUniqueWork, which
// builds the worker with the application context and returns the Result of doWork.
package androidx.work;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class WorkManager {
    private static WorkManager instance;
    private final Context appContext;
    private final Map<String, WorkRequest> uniqueWork = new LinkedHashMap<>();

    private WorkManager(Context appContext) { this.appContext = appContext; }

    public static synchronized WorkManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) instance = new WorkManager(app);
        return instance;
    }

    public synchronized void enqueueUniquePeriodicWork(String uniqueWorkName, ExistingPeriodicWorkPolicy policy, PeriodicWorkRequest request) {
        if (policy == ExistingPeriodicWorkPolicy.KEEP && uniqueWork.containsKey(uniqueWorkName)) return;
        uniqueWork.put(uniqueWorkName, request);
    }

    /** The work enqueued under the name, or null. */
    public synchronized WorkRequest getUniqueWork(String uniqueWorkName) { return uniqueWork.get(uniqueWorkName); }

    /** Runs the work enqueued under the name once, on the calling thread (the host's part). */
    public ListenableWorker.Result runUniqueWork(String uniqueWorkName) throws Exception {
        WorkRequest request = getUniqueWork(uniqueWorkName);
        if (request == null) return null;
        ListenableWorker worker = request.getWorkerClass()
                .getConstructor(Context.class, WorkerParameters.class)
                .newInstance(appContext, new WorkerParameters(request.getId()));
        return worker instanceof Worker ? ((Worker) worker).doWork() : ListenableWorker.Result.failure();
    }
}
