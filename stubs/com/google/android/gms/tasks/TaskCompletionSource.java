// Stand-in for com.google.android.gms.tasks.TaskCompletionSource: the producer side of a Task;
// the first trySet call completes it, later ones return false.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public boolean trySetResult(TResult result) {
        return task.finish(result, null);
    }

    public boolean trySetException(Exception e) {
        return task.finish(null, e);
    }
}
