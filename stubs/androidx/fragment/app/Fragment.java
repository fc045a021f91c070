// Stand-in for androidx.fragment.app.Fragment: a piece of an activity's screen driven by its
// FragmentManager (attach, create, create view, start, resume and back down). Short names the code
// uses: field Q (the tag), A() = isAdded.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public class Fragment implements LifecycleOwner {
    /** The tag given when the fragment was added, if any. */
    public String Q;
    int state = FragmentManager.INITIALIZING;
    boolean added;
    boolean inLayoutTag;
    int containerId;
    ViewGroup containerView;
    View view;
    Bundle savedState;
    FragmentActivity activity;
    FragmentManager fragmentManager;
    private Bundle arguments;
    private final Lifecycle lifecycle = new Lifecycle(this);

    public Fragment() {}

    @Override
    public Lifecycle getLifecycle() { return lifecycle; }

    public void setArguments(Bundle args) { arguments = args; }

    public final FragmentActivity getActivity() { return activity; }

    public Context getContext() { return activity; }

    public final FragmentActivity requireActivity() {
        if (activity == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return activity;
    }

    public final Context requireContext() { return requireActivity(); }

    /** Short name the code calls for isAdded. */
    public final boolean A() { return isAdded(); }

    public final boolean isAdded() { return activity != null && added; }

    public final FragmentManager getParentFragmentManager() { return fragmentManager; }

    public final Resources getResources() { return requireContext().getResources(); }

    public final String getString(int resId) { return getResources().getString(resId); }

    public final String getString(int resId, Object... formatArgs) { return getResources().getString(resId, formatArgs); }

    public final CharSequence getText(int resId) { return getResources().getText(resId); }

    public View getView() { return view; }

    public LayoutInflater getLayoutInflater() { return requireActivity().getLayoutInflater(); }

    public void startActivity(Intent intent) { requireActivity().startActivity(intent); }

    public void startActivity(Intent intent, Bundle options) { requireActivity().startActivity(intent, options); }

    /** The launcher may be made before the fragment is attached; it uses the host activity at launch time. */
    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        // No timing check here; the library throws when this is called after the fragment has been
        // created.
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                FragmentActivity host = requireActivity();
                host.startForResult(contract.createIntent(host, input),
                        (code, data) -> callback.onActivityResult(contract.parseResult(code, data)));
            }
        };
    }

    // ---- lifecycle, driven by the FragmentManager ----

    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {}

    public void onAttach(Context context) {}

    /**
     * The lifecycle moves only inside this callback, so an override that skips super leaves it
     * behind; the library moves it outside the callbacks and throws when super is not called.
     */
    public void onCreate(Bundle savedInstanceState) {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return null; }

    public void onViewCreated(View view, Bundle savedInstanceState) {}

    public void onStart() { lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START); }

    public void onResume() { lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME); }

    public void onPause() { lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE); }

    public void onStop() { lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP); }

    public void onDestroyView() {}

    public void onDestroy() { lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY); }

    public void onDetach() {}

    void performCreateView(ViewGroup container) {
        View v = onCreateView(getLayoutInflater(), container, savedState);
        if (v == null) return;
        view = v;
        if (v.getParent() == null) container.addView(v);
        onViewCreated(v, savedState);
    }

    void performDestroyView() {
        View v = view;
        onDestroyView();
        if (v != null && v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
        view = null;
    }
}
