/*
 * Holds three untyped values and a kind, and serves as an API result callback, a scheduler
 * critical section and a Task continuation. Each interface method casts the three fields to the
 * types it needs, so the caller must pass values that match the method that will be triggered. In
 * onResult, kind 2 finishes with a ReferralLoader and any other kind finishes with a dialog.
 */
package callbacks;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonObject;
import com.fennerix.app.fragments.MoreFragment;
import com.fennerix.app.fragments.ReferralLoader;
import com.fennerix.app.include.ZyroApi;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ResultCallback implements SynchronizationGuard.CriticalSection, Continuation, ZyroApi.Result {
    /**
     * Used only by onResult; execute and then never read it.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public ResultCallback(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onResult(JsonObject resultData) {
        switch (this.kind) {
            default:
                MoreFragment fragment = (MoreFragment) this.first;
                View button = (View) this.second;
                AlertDialog dialog = (AlertDialog) this.third;
                // Does no UI work and leaves the button as it is when the fragment has no activity
                // or isAdded() is false.
                if (fragment.activity != null && fragment.isAdded()) {
                    button.setEnabled(true);
                    boolean succeeded = ZyroApi.isStatusOk(resultData);
                    // Shows the result's message field, or a local string chosen by success if it
                    // has none. On failure the dialog stays open.
                    fragment.appFunctions.showOnUiThread(ZyroApi.optString(resultData, "message", fragment.getString(succeeded ? 2132018196 : 2132017504)));
                    if (succeeded) {
                        dialog.dismiss();
                        return;
                    }
                    return;
                }
                return;
            case 2:
                MoreFragment moreFragment = (MoreFragment) this.first;
                MaterialButton claimButton = (MaterialButton) this.second;
                ReferralLoader callback = (ReferralLoader) this.third;
                if (moreFragment.activity != null && moreFragment.isAdded()) {
                    claimButton.setEnabled(true);
                    boolean requestOk = ZyroApi.isStatusOk(resultData);
                    moreFragment.appFunctions.showOnUiThread(ZyroApi.optString(resultData, "message", moreFragment.getString(requestOk ? 2132018196 : 2132017504)));
                    if (requestOk) {
                        // Only a successful result runs the ReferralLoader.
                        callback.run();
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public Object execute() {
        DefaultScheduler scheduler = (DefaultScheduler) this.first;
        TransportContext transportContext = (TransportContext) this.second;
        EventInternal eventInternal = (EventInternal) this.third;
        // Both calls run inside the guard's critical section, in this order, and null is returned
        // as the section's result.
        scheduler.d.A0(transportContext, eventInternal);
        scheduler.a.a(transportContext, 1);
        return null;
    }

    @Override
    public final Object then(Task task) {
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.first;
        AtomicBoolean atomicBoolean = (AtomicBoolean) this.second;
        CancellationTokenSource cancellationTokenSource = (CancellationTokenSource) this.third;
        // Forwards a result or exception, and trySet lets only the first finisher win. A task that
        // neither succeeded nor failed counts as cancelled. getAndSet cancels the token only if
        // the flag was already set, so only the second such task cancels it.
        if (task.isSuccessful()) {
            taskCompletionSource.trySetResult(task.getResult());
        } else if (task.getException() != null) {
            taskCompletionSource.trySetException(task.getException());
        } else if (atomicBoolean.getAndSet(true)) {
            cancellationTokenSource.cancel();
        }
        // Always returns a task that has already completed with null.
        return Tasks.forResult(null);
    }
}
