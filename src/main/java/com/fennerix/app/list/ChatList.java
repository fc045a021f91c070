/*
 * Holds one chat entry that Gson fills from the JSON keys named in each SerializedName annotation.
 * There are no setters, so the values come only from deserialization and are read back through
 * final getters. Every value stays a string, including IDs and the date, so any parsing is left to
 * callers.
 */
package com.fennerix.app.list;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatList implements Serializable {

      /**
       * A missing JSON key leaves its field null, and the matching getter returns that null
       * unchanged.
       */
      @SerializedName("id")
      private String id;

      @SerializedName("uid")
      private String uid;

      @SerializedName("chat_type")
      private String chat_type;

      @SerializedName("name")
      private String name;

      @SerializedName("chat_message")
      private String chat_message;

      @SerializedName("chat_media")
      private String chat_media;

      @SerializedName("user_image")
      private String user_image;

      @SerializedName("chat_date")
      private String chat_date;

      public final String getId() {
          return id;
      }

      public final String getUid() {
          return uid;
      }

      public final String getChatType() {
          return chat_type;
      }

      public final String getName() {
          return name;
      }

      public final String getChatMessage() {
          return chat_message;
      }

      public final String getChatMedia() {
          return chat_media;
      }

      public final String getUserImage() {
          return user_image;
      }

      public final String getChatDate() {
          return chat_date;
      }
}
