// Stand-in for androidx.viewbinding.ViewBinding: the interface generated bindings implement; each
// gives the root view of the layout it binds.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
