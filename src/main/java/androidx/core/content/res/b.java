/*
 * App code (merged lambdas under a library name): UI-thread notices.
 * 2: MainActivity shows the session-time prompt for the minutes left (0 = session ended) that the
 *    session notification carried.
 * 3: InAppPacks shows a billing error message as a toast.
 */
package androidx.core.content.res;

import android.widget.Toast;

import com.fennerix.app.R;
import com.fennerix.app.activity.MainActivity;
import com.fennerix.app.include.InAppPacks;

public final class b implements Runnable {
    public final Object owner;
    public final int value;
    public final int kind;

    public b(Object owner, int value, int kind) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                MainActivity activity = (MainActivity) owner;
                if (activity.isFinishing() || activity.appFunctions == null) {
                    return;
                }
                // The same texts as the session notification (SessionGuard.showTimeNotification).
                int body;
                if (value == 0) {
                    body = R.string.session_ended_body;
                } else if (value == 10) {
                    body = R.string.session_ten_min_body;
                } else if (value == 5) {
                    body = R.string.session_five_min_body;
                } else {
                    body = R.string.session_two_min_body;
                }
                activity.appFunctions.showHtmlAlert(activity.getString(body));
                return;
            }
            default: {
                InAppPacks packs = (InAppPacks) owner;
                if (!packs.activity.isFinishing()) {
                    Toast.makeText(packs.activity, value, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
