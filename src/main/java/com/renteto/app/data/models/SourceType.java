/*
 * Lists where an event came from. Gson maps each constant to its lowercase SerializedName, and
 * getEntries returns the constants in declaration order.
 */
package com.renteto.app.data.models;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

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

   private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

   public static EnumEntries getEntries() {
      return entries;
   }
}
