package com.renteto.app.data.models;

import com.google.gson.annotations.SerializedName;

import unnamed.EnumEntries;
import unnamed.EnumEntriesUtils;

/**
 * The SerializedName strings are the JSON values; unknown strings deserialize to null.
 */
public enum SourceType {
   @SerializedName("sms")
   SMS,
   @SerializedName("voice")
   VOICE,
   @SerializedName("manual")
   MANUAL,
   @SerializedName("image")
   IMAGE,
   @SerializedName("email")
   EMAIL;

   private static final EnumEntries entries = EnumEntriesUtils.enumEntries(values());

   public static EnumEntries getEntries() {
      return entries;
   }
}
