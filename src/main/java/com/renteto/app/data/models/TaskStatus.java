/*
 * Defines the status strings of a processing task and helper methods over them, reached through
 * the single INSTANCE. getStatusText maps each known status to a Chinese display label and returns
 * an empty string for null or unknown values. isProcessing is true only for the four non-final
 * statuses; completed, failed, null and unknown strings give false.
 */
package com.renteto.app.data.models;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.collections.CollectionsKt;

@StabilityInferred(
   parameters = 0
)
public final class TaskStatus {
   public static final String PENDING = "pending";
   public static final String PARSING_EVENTS = "parsing_events";
   public static final String EVENTS_READY = "events_ready";
   public static final String GENERATING_ADVICE = "generating_advice";
   public static final String COMPLETED = "completed";
   public static final String FAILED = "failed";
   public static final TaskStatus INSTANCE = new TaskStatus();
   public static final int $stable = 0;

   private TaskStatus() {
   }

   public final String getStatusText(String status) {
      if (status != null) {
         // A switch on a String compares with equals, and the null check above is required because
         // switching on null throws NullPointerException.
         switch (status) {
            case "parsing_events":
               return "解析中...";
            case "events_ready":
               return "事件已生成";
            case "generating_advice":
               return "生成建议中...";
            case "completed":
               return "已完成";
            case "failed":
               return "解析失败";
            case "pending":
               return "排队中...";
            default:
               break;
         }
      }

      return "";
   }

   public final boolean isProcessing(String status) {
      return CollectionsKt.contains(CollectionsKt.listOf(new String[]{"pending", "parsing_events", "events_ready", "generating_advice"}), status);
   }
}
