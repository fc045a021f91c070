// Stand-in for androidx.profileinstaller.ProfileInstaller: writing an ART baseline profile. There is
// no ART and no packaged profile here, so writeProfile only reports, through the executor, that no
// profile was found. Field a is the callback that ignores every report.
package androidx.profileinstaller;

import android.content.Context;

import java.util.concurrent.Executor;

public class ProfileInstaller {
    public static final int RESULT_BASELINE_PROFILE_NOT_FOUND = 6;

    /** Receives diagnostics and the result of a profile write. */
    public interface DiagnosticsCallback {
        void onDiagnosticReceived(int code, Object data);

        void onResultReceived(int code, Object data);
    }

    /** The callback that ignores every report. */
    public static final DiagnosticsCallback a = new DiagnosticsCallback() {
        @Override
        public void onDiagnosticReceived(int code, Object data) {}

        @Override
        public void onResultReceived(int code, Object data) {}
    };

    private ProfileInstaller() {}

    public static void writeProfile(Context context, Executor executor, DiagnosticsCallback callback, boolean forceWriteProfile) {
        executor.execute(() -> callback.onResultReceived(RESULT_BASELINE_PROFILE_NOT_FOUND, null));
    }
}
