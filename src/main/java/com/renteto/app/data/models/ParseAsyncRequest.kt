package com.renteto.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * 异步解析请求
 */
data class ParseAsyncRequest(
    @SerializedName("source_content")
    val sourceContent: String,                  // 日程描述

    @SerializedName("source_type")
    val sourceType: String = "manual",          // 来源

    val locale: String = "zh-CN",               // 语言环境
    val timezone: String = "Asia/Shanghai",     // 时区

    @SerializedName("source_metadata")
    val sourceMetadata: Map<String, Any>? = null,
)
