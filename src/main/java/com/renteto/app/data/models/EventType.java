/*
 * Enumerates event categories. SerializedName maps each constant to a lowercase JSON name, so Gson
 * reads and writes those strings instead of the constant names, for example "not_event" for
 * NOT_EVENT. With Gson's default enum handling, a JSON value that matches no name becomes null.
 */
package com.renteto.app.data.models;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EventType {
   @SerializedName("meeting")
   MEETING,
   @SerializedName("reminder")
   REMINDER,
   @SerializedName("appointment")
   APPOINTMENT,
   @SerializedName("task")
   TASK,
   @SerializedName("call")
   CALL,
   @SerializedName("payment")
   PAYMENT,
   @SerializedName("delivery")
   DELIVERY,
   @SerializedName("shopping")
   SHOPPING,
   @SerializedName("travel")
   TRAVEL,
   @SerializedName("dining")
   DINING,
   @SerializedName("medical")
   MEDICAL,
   @SerializedName("exercise")
   EXERCISE,
   @SerializedName("entertainment")
   ENTERTAINMENT,
   @SerializedName("education")
   EDUCATION,
   @SerializedName("maintenance")
   MAINTENANCE,
   @SerializedName("beauty")
   BEAUTY,
   @SerializedName("social")
   SOCIAL,
   @SerializedName("family")
   FAMILY,
   @SerializedName("work")
   WORK,
   @SerializedName("finance")
   FINANCE,
   @SerializedName("flight")
   FLIGHT,
   @SerializedName("verification")
   VERIFICATION,
   @SerializedName("alert")
   ALERT,
   @SerializedName("not_event")
   NOT_EVENT,
   @SerializedName("other")
   OTHER;

   /**
    * Built once from values(), so callers share one read-only list in declaration order instead of
    * copying the array on each call.
    */
   private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

   public static EnumEntries getEntries() {
      return entries;
   }
}
