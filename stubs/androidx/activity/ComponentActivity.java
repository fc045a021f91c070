// Stand-in for androidx.activity.ComponentActivity: an Activity that is a LifecycleOwner, owns an
// OnBackPressedDispatcher and runs the activity-result API on top of startActivityForResult.
package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.HashMap;

public class ComponentActivity extends Activity implements LifecycleOwner {
    private final Lifecycle lifecycle = new Lifecycle(this);
    private final OnBackPressedDispatcher onBackPressedDispatcher =
            new OnBackPressedDispatcher(() -> ComponentActivity.super.onBackPressed());
    /** Pending result handlers by request code. */
    private final HashMap<Integer, ResultHandler> pendingResults = new HashMap<>();
    private int nextRequestCode = 0xF000;

    /** Called with the result code and data of an activity started through the result API. */
    public interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    @Override
    public Lifecycle getLifecycle() { return lifecycle; }

    public final OnBackPressedDispatcher getOnBackPressedDispatcher() { return onBackPressedDispatcher; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        onBackPressedDispatcher.onBackPressed();
    }

    /** Starts the intent for a result and hands the result to the handler once it comes back. */
    public void startForResult(Intent intent, ResultHandler handler) {
        int code = nextRequestCode++;
        pendingResults.put(code, handler);
        startActivityForResult(intent, code);
    }

    /**
     * This stub registers at any lifecycle state and keeps nothing across recreation; androidx
     * throws IllegalStateException when registration happens once the activity is STARTED, and its
     * registry survives configuration changes.
     */
    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                startForResult(contract.createIntent(ComponentActivity.this, input),
                        (code, data) -> callback.onActivityResult(contract.parseResult(code, data)));
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = pendingResults.remove(requestCode);
        if (handler != null) {
            handler.onResult(resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
