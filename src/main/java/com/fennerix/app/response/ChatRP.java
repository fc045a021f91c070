/*
 * Wraps a chat list reply, and the alternate names let Gson accept several key spellings for
 * status, message and the list.
 */
package com.fennerix.app.response;

import com.google.gson.annotations.SerializedName;
import com.fennerix.app.list.ChatList;

import java.io.Serializable;
import java.util.List;

public class ChatRP implements Serializable {

      @SerializedName(value = "status", alternate = {"success", "STATUS", "status_code"})
      private String status;

      @SerializedName(value = "message", alternate = {"msg", "response", "MESSAGE"})
      private String message;

      /**
       * Gson reads whichever of the listed keys is present; if several appear, the last one read
       * wins.
       */
      @SerializedName(value = "server_data", alternate = {"data", "chats", "chat_data", "Krishna_Apps"})
      private List<ChatList> chatLists;

      public final String getStatus() {
          return status;
      }

      /**
       * Returns the ChatList items; the result is null when no list key was present.
       */
      public final List<ChatList> getChatLists() {
          return chatLists;
      }
}
