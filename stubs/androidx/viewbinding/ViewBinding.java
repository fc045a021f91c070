// Stand-in for androidx.viewbinding.ViewBinding: the marker interface generated bindings implement
// (the app's bindings declare no getRoot, so none is required here).
package androidx.viewbinding;

public interface ViewBinding {
}
