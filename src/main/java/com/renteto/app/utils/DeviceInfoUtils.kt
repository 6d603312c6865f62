package com.renteto.app.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.util.UUID

object DeviceInfoUtils {
    fun getPhoneModel(): String = "${Build.MANUFACTURER} ${Build.MODEL}".trim()

    /**
     * ANDROID_ID, or a random id kept in prefs when the system gives none.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String {
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?.takeIf { it.isNotBlank() }?.let { return it }
        val prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE)
        return prefs.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("device_id", it).apply()
        }
    }
}
