// Stand-in for androidx.work.WorkManager: keeps enqueued unique work per process. There is no job
// scheduler behind it; the host (a test or the start) runs enqueued work with runUniqueWork, which
// builds the worker with the application context and returns the Result of doWork, and asks
// dueWork for the periodic work whose interval has passed on the device clock.
package androidx.work;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorkManager {
    private static WorkManager instance;
    private final Context appContext;
    private final Map<String, WorkRequest> uniqueWork = new LinkedHashMap<>();
    /** When each unique work was enqueued or last run, on the device's elapsed-time clock. */
    private final Map<String, Long> since = new HashMap<>();

    private WorkManager(Context appContext) { this.appContext = appContext; }

    public static synchronized WorkManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) instance = new WorkManager(app);
        return instance;
    }

    public synchronized void enqueueUniquePeriodicWork(String uniqueWorkName, ExistingPeriodicWorkPolicy policy, PeriodicWorkRequest request) {
        if (policy == ExistingPeriodicWorkPolicy.KEEP && uniqueWork.containsKey(uniqueWorkName)) return;
        uniqueWork.put(uniqueWorkName, request);
        since.put(uniqueWorkName, SystemClock.elapsedRealtime());
    }

    /** The names of the periodic work whose interval has passed since it was enqueued or last run. */
    public synchronized List<String> dueWork() {
        List<String> due = new ArrayList<>();
        for (Map.Entry<String, WorkRequest> e : uniqueWork.entrySet()) {
            if (e.getValue() instanceof PeriodicWorkRequest && SystemClock.elapsedRealtime() - since.get(e.getKey())
                    >= ((PeriodicWorkRequest) e.getValue()).intervalMillis) due.add(e.getKey());
        }
        return due;
    }

    /** The work enqueued under the name, or null. */
    public synchronized WorkRequest getUniqueWork(String uniqueWorkName) { return uniqueWork.get(uniqueWorkName); }

    /** Runs the work enqueued under the name once, on the calling thread (the host's part). */
    public ListenableWorker.Result runUniqueWork(String uniqueWorkName) throws Exception {
        WorkRequest request = getUniqueWork(uniqueWorkName);
        if (request == null) return null;
        synchronized (this) {
            since.put(uniqueWorkName, SystemClock.elapsedRealtime());
        }
        ListenableWorker worker = request.getWorkerClass()
                .getConstructor(Context.class, WorkerParameters.class)
                .newInstance(appContext, new WorkerParameters(request.getId()));
        return worker instanceof Worker ? ((Worker) worker).doWork() : ListenableWorker.Result.failure();
    }
}
