/*
 * Stand-in for the supernova emoji library's hani.momanii.supernova_emoji_library.Actions
 * .EmojIconActions: it watches the screen's root view and tells a KeyboardListener when the soft
 * keyboard opens or closes, judged from how much of the root view's window the visible frame
 * leaves uncovered. No emoji popup is drawn: ShowEmojIcon only puts the cursor in the field, where
 * emoji are typed as ordinary text.
 */
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

public class EmojIconActions {
    public interface KeyboardListener {
        void onKeyboardOpen();

        void onKeyboardClose();
    }

    private KeyboardListener keyboardListener;
    private boolean keyboardOpen;
    private final EditText editText;

    public EmojIconActions(Context context, View rootView, EditText editText, ImageView emojiButton) {
        this.editText = editText;
        final int threshold = Math.round(100 * context.getResources().getDisplayMetrics().density);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            rootView.getWindowVisibleDisplayFrame(visible);
            boolean open = rootView.getRootView().getHeight() - visible.bottom > threshold;
            if (open == keyboardOpen) return;
            keyboardOpen = open;
            if (keyboardListener == null) return;
            if (open) keyboardListener.onKeyboardOpen();
            else keyboardListener.onKeyboardClose();
        });
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    public void ShowEmojIcon() {
        editText.requestFocus();
    }
}
