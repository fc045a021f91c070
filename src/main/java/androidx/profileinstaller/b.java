/*
 * Runs a three-step chain that defers writing the profile: each step posts or executes a new
 * instance that carries the same Context and the next step number. The work leaves the caller,
 * waits several seconds on the main looper, then runs once on a background thread.
 */
package androidx.profileinstaller;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class b implements Runnable {
    /**
     * Step number, read only by run.
     */
    public final int a;
    public final Context b;

    public b(Context context, int step) {
        this.a = step;
        this.b = context;
    }

    // Step 0 waits a random delay on the main thread, step 1 moves to a background thread,
    // any other step writes the profile.
    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                // nextInt is in 0..999, so adding the fixed 5000 gives a delay of 5000 to 5999 ms.
                int max = Math.max(1000, 1);
                int nextInt = new Random().nextInt(max);
                boolean isPie = Build.VERSION.SDK_INT >= 28;
                Handler handler = isPie
                        ? ProfileInstallerInitializer.Handler28Impl.createAsync(Looper.getMainLooper())
                        : new Handler(Looper.getMainLooper());
                long delay = nextInt + 5000;
                handler.postDelayed(new b(this.b, 1), delay);
                return;
            case 1:
                // A core size of 0 and a keep-alive of 0 let the single worker thread end after
                // this one task.
                new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new b(this.b, 2));
                return;
            default:
                ProfileInstaller.writeProfile(this.b, new androidx.arch.core.executor.a_2(1), ProfileInstaller.a, false);
                return;
        }
    }

    /**
     * Always starts the chain at step 0.
     */
    public b(ProfileInstallerInitializer initializer, Context context) {
        this.a = 0;
        this.b = context;
    }
}
