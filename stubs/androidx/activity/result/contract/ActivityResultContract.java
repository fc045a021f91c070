// Stand-in for androidx.activity.result.contract.ActivityResultContract: turns input into an Intent
// and the returned result into the output type.
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

public abstract class ActivityResultContract<I, O> {
    public abstract Intent createIntent(Context context, I input);

    public abstract O parseResult(int resultCode, Intent intent);
}
