/*
 * App code (merged lambda under a library name): receives the Firebase messaging token requested
 * by ZyroMessagingService.refreshPushToken and registers it with the server.
 */
package androidx.work.impl;

import androidx.fragment.app.FragmentActivity;

import com.fennerix.app.include.ZyroMessagingService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class PushTokenListener implements OnCompleteListener<String> {
    public final FragmentActivity activity;

    public PushTokenListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<String> task) {
        if (task.isSuccessful() && task.getResult() != null) {
            ZyroMessagingService.registerPushToken(activity, task.getResult());
        }
    }
}
