// Stand-in for androidx.work.ListenableWorker: base of workers, with the Result of a run.
// The Success, Retry and Failure results can be made directly.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    private final Context appContext;
    private final WorkerParameters params;
    private volatile boolean stopped;

    public ListenableWorker(Context appContext, WorkerParameters params) {
        this.appContext = appContext;
        this.params = params;
    }

    public final Context getApplicationContext() { return appContext; }

    public final java.util.UUID getId() { return params.getId(); }

    public final boolean isStopped() { return stopped; }

    public final void stop() { stopped = true; onStopped(); }

    public void onStopped() {}

    public abstract static class Result {
        Result() {}

        public static Result success() { return new Success(); }

        public static Result failure() { return new Failure(); }

        public static final class Success extends Result {
            public Success() {}

            /**
             * Gives only the name; the library's Success also holds output Data, which its
             * toString prints.
             */
            @Override public String toString() { return "Success"; }
        }

        public static final class Retry extends Result {
            public Retry() {}

            @Override public String toString() { return "Retry"; }
        }

        public static final class Failure extends Result {
            public Failure() {}

            @Override public String toString() { return "Failure"; }
        }
    }
}
