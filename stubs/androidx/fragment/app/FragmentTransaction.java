// Stand-in for androidx.fragment.app.FragmentTransaction: a list of add/replace/remove operations
// run by the FragmentManager on commit, optionally kept on the back stack so a pop reverses them.
package androidx.fragment.app;

import java.util.ArrayList;

public class FragmentTransaction {
    static final int OP_ADD = 1, OP_REPLACE = 2, OP_REMOVE = 3;

    static final class Op {
        final int cmd;
        final int containerId;
        final Fragment fragment;
        /** For a replace: the fragments it took out of the container, put back by a pop. */
        final ArrayList<Fragment> removed = new ArrayList<>();

        Op(int cmd, int containerId, Fragment fragment) { this.cmd = cmd; this.containerId = containerId; this.fragment = fragment; }
    }

    final FragmentManager manager;
    final ArrayList<Op> ops = new ArrayList<>();
    boolean addToBackStack;
    String name;
    int enterAnim, exitAnim, popEnterAnim, popExitAnim;

    FragmentTransaction(FragmentManager manager) { this.manager = manager; }

    public FragmentTransaction add(int containerId, Fragment fragment) { return add(containerId, fragment, null); }

    public FragmentTransaction add(int containerId, Fragment fragment, String tag) {
        if (tag != null) fragment.Q = tag;
        ops.add(new Op(OP_ADD, containerId, fragment));
        return this;
    }

    public FragmentTransaction replace(int containerId, Fragment fragment) { return replace(containerId, fragment, null); }

    public FragmentTransaction replace(int containerId, Fragment fragment, String tag) {
        if (tag != null) fragment.Q = tag;
        ops.add(new Op(OP_REPLACE, containerId, fragment));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        ops.add(new Op(OP_REMOVE, fragment.containerId, fragment));
        return this;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        enterAnim = enter; exitAnim = exit; popEnterAnim = popEnter; popExitAnim = popExit;
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        this.addToBackStack = true;
        this.name = name;
        return this;
    }

    /** Runs the operations at once (the library would post them; running now keeps order simple). */
    public int commit() { manager.execute(this); return 0; }
}
