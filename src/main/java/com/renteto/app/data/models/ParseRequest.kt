package com.renteto.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * Events 解析请求
 */
data class ParseRequest(
    val text: String,                    // 解析文本
    val locale: String = "zh-CN",        // 语言环境
    val timezone: String = "Asia/Shanghai",  // 时区
    val now: Long? = null,               // 当前时间戳
    @SerializedName("source_type")
    val sourceType: String? = null,      // 来源类型
    @SerializedName("source_content")
    val sourceContent: String? = null,   // 原始内容
    @SerializedName("source_metadata")
    val sourceMetadata: Map<String, Any>? = null,  // 来源元数据
)
