/*
 * App code (merged lambda under a library name): the interstitial completion handed to
 * AppFunctions.showInterstitialAd by HomeFragment. Kind 1 runs the wrapped action once the
 * interstitial flow ends, whether or not an ad was shown.
 */
package androidx.core.location;

import java.util.function.Consumer;

public final class AfterInterstitialAction implements Consumer<Boolean> {
    public final Runnable action;
    public final int kind;

    public AfterInterstitialAction(Runnable action, int kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void accept(Boolean shown) {
        if (action != null) {
            action.run();
        }
    }
}
