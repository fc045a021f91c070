/*
 * App code (merged lambdas under a library name): UI-thread steps.
 * 11: after the disconnect interstitial, HomeFragment shows the finished session's duration.
 * 13: InAppPacks.showMessage hands the message to the registered billing result handler.
 * 14: InAppPacks hands a copy of already loaded product details to the registered listener.
 */
package androidx.core.content.res;

import java.util.ArrayList;

import com.fennerix.app.R;
import com.fennerix.app.fragments.HomeFragment;
import com.fennerix.app.include.InAppPacks;

public final class a_2 implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object value;

    public a_2(int kind, Object owner, Object value) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        switch (kind) {
            case 11: {
                HomeFragment home = (HomeFragment) owner;
                if (home.activity != null && home.appFunctions != null) {
                    home.appFunctions.showHtmlAlert(home.activity.getString(R.string.disconnect_summary, (String) value));
                }
                return;
            }
            case 13: {
                InAppPacks packs = (InAppPacks) owner;
                Object handler = packs.pendingAction;
                if (handler != null) {
                    ((InAppPacks.BillingResultHandler) handler).onResult((String) value);
                }
                return;
            }
            default: {
                ((InAppPacks) owner).replayProductDetails((ArrayList) value);
            }
        }
    }
}
