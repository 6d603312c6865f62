package com.renteto.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * 异步解析响应
 */
data class ParseAsyncResponse(
    val success: Boolean,        // 是否成功启动任务

    @SerializedName("task_id")
    val taskId: String,          // 任务ID

    val message: String,         // 消息
)
