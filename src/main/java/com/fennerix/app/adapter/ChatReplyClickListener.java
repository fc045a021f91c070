/*
 * Click handler for a chat text message. It opens the adapter's options dialog for that message
 * with the "text" type, marked "self" when mode is 0 and "another" for any other mode.
 */
package com.fennerix.app.adapter;

import android.view.View;

import com.fennerix.app.list.ChatList;

public final class ChatReplyClickListener implements View.OnClickListener {
    public final ChatAdapter adapter;
    public final ChatList chat;
    public final int mode;

    public ChatReplyClickListener(ChatAdapter chatAdapter, ChatList chatList, int mode) {
        this.mode = mode;
        this.adapter = chatAdapter;
        this.chat = chatList;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.adapter.showOptionsDialog(this.chat.getChatMessage(), this.chat.getId(), "self", "text");
                return;
            default:
                this.adapter.showOptionsDialog(this.chat.getChatMessage(), this.chat.getId(), "another", "text");
                return;
        }
    }
}
