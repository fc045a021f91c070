/*
 * Long-press counterpart of ChatImageClickListener. It stores the entry's image URL, sender name
 * and a file-safe name built from its date into the adapter. It then opens the image options
 * dialog as "self" for mode 0 or "another" otherwise, so the dialog's buttons find the fields
 * already set.
 */
package com.fennerix.app.adapter;

import android.view.View;

import com.fennerix.app.list.ChatList;

import java.util.ArrayList;

public final class ChatImageLongClickListener implements View.OnLongClickListener {
    public final ChatAdapter adapter;
    public final ChatList chat;
    public final int mode;
    public final int position;

    public ChatImageLongClickListener(ChatAdapter chatAdapter, int position, ChatList chatList, int mode) {
        this.mode = mode;
        this.adapter = chatAdapter;
        this.position = position;
        this.chat = chatList;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.mode) {
            case 0: {
                ArrayList chats = adapter.chats;
                // The date's - + . ^ : and comma characters become underscores, forming the file
                // name that the share and download paths use.
                adapter.fileName = ((ChatList) chats.get(position)).getChatDate().replaceAll("[\\-\\+\\.\\^:,]", "_");
                adapter.title = ((ChatList) chats.get(position)).getName();
                adapter.url = ((ChatList) chats.get(position)).getChatMedia();
                adapter.showOptionsDialog(chat.getChatMessage(), chat.getId(), "self", "image");
                break;
            }
            default: {
                ArrayList chats = adapter.chats;
                adapter.fileName = ((ChatList) chats.get(position)).getChatDate().replaceAll("[\\-\\+\\.\\^:,]", "_");
                adapter.title = ((ChatList) chats.get(position)).getName();
                adapter.url = ((ChatList) chats.get(position)).getChatMedia();
                adapter.showOptionsDialog(chat.getChatMessage(), chat.getId(), "another", "image");
                break;
            }
        }
        // The long press is reported as not consumed.
        return false;
    }
}
