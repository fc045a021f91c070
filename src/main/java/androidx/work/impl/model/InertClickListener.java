/*
 * App code (merged lambdas under a library name): the inert OnClick handed to AppFunctions by
 * ActivityBuyPack (27), ActivityChat (28) and ForgotPasswordActivity (29). Like
 * MultiActionListener, each branch only reads its screen's static constant.
 */
package androidx.work.impl.model;

import com.fennerix.app.activity.ActivityBuyPack;
import com.fennerix.app.activity.ActivityChat;
import com.fennerix.app.activity.ForgotPasswordActivity;
import com.fennerix.app.interfaces.OnClick;

public final class InertClickListener implements OnClick {
    public final int kind;

    public InertClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onItemSelected(int serverId, String config, String username, String password, String name, String image, String premium) {
        switch (this.kind) {
            case 27:
                int flag = ActivityBuyPack.DEFAULT_FLAG;
                return;
            case 28:
                int request = ActivityChat.NO_REQUEST;
                return;
            default:
                int defaultFlag = ForgotPasswordActivity.DEFAULT_FLAG;
                return;
        }
    }
}
