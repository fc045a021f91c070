// Stand-in for androidx.fragment.app.FragmentContainerView: a FrameLayout that holds fragment views.
// When a layout names a fragment class (android:name), FragmentActivity builds it and adds it here.
package androidx.fragment.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FragmentContainerView extends FrameLayout {
    public FragmentContainerView(Context context) { super(context); }

    public FragmentContainerView(Context context, AttributeSet attrs) { super(context, attrs); }

    public FragmentContainerView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
