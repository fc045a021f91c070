// Stand-in for androidx.profileinstaller.ProfileInstallerInitializer: only its Handler28Impl helper
// (an asynchronous Handler on a looper) is used, by the library file androidx/profileinstaller/b.java.
package androidx.profileinstaller;

import android.os.Handler;
import android.os.Looper;

public class ProfileInstallerInitializer {
    public ProfileInstallerInitializer() {}

    public static class Handler28Impl {
        private Handler28Impl() {}

        public static Handler createAsync(Looper looper) { return Handler.createAsync(looper); }
    }
}
