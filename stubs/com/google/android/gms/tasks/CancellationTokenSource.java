// Stand-in for com.google.android.gms.tasks.CancellationTokenSource: a cancel flag for tasks.
package com.google.android.gms.tasks;

public class CancellationTokenSource {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }
}
