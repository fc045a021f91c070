// Stand-in for AndroidX arch core's direct executor (obfuscated a_2), which the library file
// androidx/profileinstaller/b.java builds with kind 1: runs each task at once on the calling thread.
package androidx.arch.core.executor;

import java.util.concurrent.Executor;

public final class a_2 implements Executor {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
