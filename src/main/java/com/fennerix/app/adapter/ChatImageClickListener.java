/*
 * Click handler for a chat image. It first copies the tapped entry's image URL, sender name and a
 * file-safe name into the adapter, then opens the image options dialog as "self" for mode 0 or
 * "another" otherwise. The fields must be set before showOptionsDialog, because the dialog's
 * buttons read them later.
 */
package com.fennerix.app.adapter;

import android.view.View;

import com.fennerix.app.list.ChatList;

import java.util.ArrayList;

public final class ChatImageClickListener implements View.OnClickListener {
    public final ChatAdapter adapter;
    public final ChatList chat;
    public final int mode;
    public final int position;

    public ChatImageClickListener(ChatAdapter chatAdapter, int position, ChatList chatList, int mode) {
        this.mode = mode;
        this.adapter = chatAdapter;
        this.position = position;
        this.chat = chatList;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                ArrayList chats = adapter.chats;
                // Each of - + . ^ : and comma becomes an underscore, so "a-b:c.d" gives "a_b_c_d".
                // Spaces are kept.
                adapter.fileName = ((ChatList) chats.get(position)).getChatDate().replaceAll("[\\-\\+\\.\\^:,]", "_");
                adapter.title = ((ChatList) chats.get(position)).getName();
                adapter.url = ((ChatList) chats.get(position)).getChatMedia();
                // The dialog's id and message come from the bound chat object, while the image
                // fields come from the list at the bind-time position.
                adapter.showOptionsDialog(chat.getChatMessage(), chat.getId(), "self", "image");
                return;
            }
            default: {
                ArrayList chats = adapter.chats;
                adapter.fileName = ((ChatList) chats.get(position)).getChatDate().replaceAll("[\\-\\+\\.\\^:,]", "_");
                adapter.title = ((ChatList) chats.get(position)).getName();
                adapter.url = ((ChatList) chats.get(position)).getChatMedia();
                adapter.showOptionsDialog(chat.getChatMessage(), chat.getId(), "another", "image");
                return;
            }
        }
    }
}
