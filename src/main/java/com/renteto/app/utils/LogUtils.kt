/*
 * Routes d, i, w, e and v to android.util.Log only when the private isDebugMode constant is true;
 * with it set to false, all of them drop their message. forceLog ignores the flag and always
 * writes at error level with a [FORCE] prefix.
 */
package com.renteto.app.utils

import android.util.Log

/**
 * 自定义日志工具类
 * 用于在全局范围内控制日志输出
 * 发布版本时可以通过修改 isDebugMode 为 false 来关闭日志输出
 */
object LogUtils {
    
    // 是否为调试模式（true 为调试模式，输出日志；false 为发布模式，不输出日志）
    private val isDebugMode = false

    /**
     * Debug 级别日志
     */
    fun d(tag: String, message: String) {
        if (isDebugMode) {
            Log.d(tag, message)
        }
    }

    /**
     * Info 级别日志
     */
    fun i(tag: String, message: String) {
        if (isDebugMode) {
            Log.i(tag, message)
        }
    }

    /**
     * Warning 级别日志
     */
    fun w(tag: String, message: String) {
        if (isDebugMode) {
            Log.w(tag, message)
        }
    }

    /**
     * Error 级别日志
     */
    fun e(tag: String, message: String, throwable: Throwable? = null) {
        if (isDebugMode) {
            // The throwable overload adds the stack trace to the log entry; with null, the
            // two-argument call is used.
            if (throwable != null) {
                Log.e(tag, message, throwable)
            } else {
                Log.e(tag, message)
            }
        }
    }

    /**
     * Verbose 级别日志
     */
    fun v(tag: String, message: String) {
        if (isDebugMode) {
            Log.v(tag, message)
        }
    }

    /**
     * 强制输出日志（无论什么模式都会输出）
     * 仅在特殊情况下使用
     */
    fun forceLog(tag: String, message: String) {
        Log.e(tag, "[FORCE] $message")
    }
}
