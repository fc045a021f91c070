/*
 * Long-press handler for a chat text message. It opens the adapter's options dialog with the
 * "text" type, marked "self" for mode 0 and "another" otherwise.
 */
package com.fennerix.app.adapter;

import android.view.View;

import com.fennerix.app.list.ChatList;

public final class ChatReplyLongClickListener implements View.OnLongClickListener {
    public final ChatAdapter adapter;
    public final ChatList chat;
    public final int mode;

    public ChatReplyLongClickListener(ChatAdapter chatAdapter, ChatList chatList, int mode) {
        this.mode = mode;
        this.adapter = chatAdapter;
        this.chat = chatList;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.mode) {
            case 0:
                this.adapter.showOptionsDialog(this.chat.getChatMessage(), this.chat.getId(), "self", "text");
                break;
            default:
                this.adapter.showOptionsDialog(this.chat.getChatMessage(), this.chat.getId(), "another", "text");
                break;
        }
        // Returning false reports the long press as not consumed, so the view does not treat it as
        // handled.
        return false;
    }
}
