/*
 * Keeps the device's push token in private shared preferences with a dirty flag, and uploads it to
 * the backend when that flag is set. savePushTokenIfChanged stores a new trimmed token and raises
 * the flag. syncPushTokenIfNeeded later reads both values, checks the device maker and the bearer
 * token, and registers the device. handleUploadResponse then clears the flag. A save that is never
 * followed by a sync leaves the token pending, and each later sync retries it until an upload
 * succeeds.
 */
package com.renteto.app.data.repository

import android.content.Context
import android.os.Build
import androidx.core.content.edit
import com.renteto.app.data.api.NextaApiService
import com.renteto.app.data.models.DeviceRegistrationRequest
import com.renteto.app.data.session.SessionManager
import com.renteto.app.utils.DeviceInfoUtils
import com.renteto.app.utils.LogUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response

@Singleton
class PushTokenRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val sessionManager: SessionManager,
    private val apiService: NextaApiService
) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Returns whether the server accepted the registration; the flag is touched only on the
     * success path.
     */
    private fun handleUploadResponse(response: Response<ResponseBody>, token: String): Boolean {
        return if (response.isSuccessful) {
            // The flag is cleared only on success, so a failed or skipped upload is retried on the
            // next sync. A token saved while this one was uploading keeps it set.
            if (prefs.getString(KEY_PUSH_TOKEN, null) == token) prefs.edit { putBoolean(KEY_PUSH_TOKEN_DIRTY, false) }
            LogUtils.i(TAG, "Push token uploaded successfully, dirty flag cleared")
            true
        } else {
            LogUtils.e(
                TAG,
                "Failed to upload push token: ${response.code()} ${response.message()} ${response.errorBody()?.string()}"
            )
            false
        }
    }

    private fun normalizeFirm(firm: String?): String? {
        // Matching ignores case and surrounding spaces, and sub-brands fold into a parent key, so
        // " Redmi " becomes "xiaomi". Every output maps to itself, so normalizing twice gives the
        // same result. Null or any unlisted name gives null.
        return when (firm?.trim()?.lowercase(Locale.ROOT)) {
            "huawei" -> "huawei"
            "honor" -> "honor"
            "xiaomi", "redmi", "mi" -> "xiaomi"
            "vivo", "iqoo" -> "vivo"
            "oppo", "oneplus", "realme" -> "oppo"
            "apple" -> "apple"
            else -> null
        }
    }

    fun currentDeviceFirm(): String? {
        // The manufacturer wins; the brand is tried only when the manufacturer is not in the
        // table.
        return normalizeFirm(Build.MANUFACTURER) ?: normalizeFirm(Build.BRAND)
    }

    fun savePushTokenIfChanged(token: String, firm: String?): Boolean {
        val trimmed = token.trim()
        if (trimmed.isEmpty()) {
            LogUtils.w(TAG, "Ignoring empty push token")
            return false
        }
        // An explicit firm is preferred over the device's own. An unsupported one only logs a
        // warning and does not stop the token from being stored.
        val normalizedFirm = normalizeFirm(firm ?: currentDeviceFirm())
        if (normalizedFirm == null) {
            LogUtils.w(TAG, "Device firm not supported, firm=$firm")
        }
        val previous = prefs.getString(KEY_PUSH_TOKEN, null)
        // Comparison uses the trimmed value, so a token re-delivered with extra spaces neither
        // rewrites storage nor sets the flag again.
        if (previous == trimmed) {
            return false
        }

        // Token and flag are written in one edit, so both are applied together.
        prefs.edit {
            putString(KEY_PUSH_TOKEN, trimmed)
            putBoolean(KEY_PUSH_TOKEN_DIRTY, true)
        }
        LogUtils.i(TAG, "Stored new push token, marked as dirty")
        return true
    }

    suspend fun syncPushTokenIfNeeded(): Boolean = withContext(Dispatchers.IO) {
        val isDirty = prefs.getBoolean(KEY_PUSH_TOKEN_DIRTY, false)
        val token = prefs.getString(KEY_PUSH_TOKEN, null)
        // Nothing is uploaded unless the flag is set and a non-blank token is stored.
        if (!isDirty || token.isNullOrBlank()) {
            return@withContext false
        }

        // The firm comes from the device itself, not from any firm passed to the save call.
        val firm = normalizeFirm(currentDeviceFirm())
        if (firm == null) {
            LogUtils.w(TAG, "Skip uploading push token: unsupported firm=${currentDeviceFirm()}")
            return@withContext false
        }

        // A missing or empty bearer token counts as logged out. The flag stays set, so a sync
        // after login uploads the token.
        val authToken = sessionManager.getBearerToken()
            ?.takeIf { it.isNotEmpty() }
            ?: return@withContext run {
                LogUtils.w(TAG, "Skip uploading push token: user not logged in")
                false
            }

        val request = DeviceRegistrationRequest(
            model = DeviceInfoUtils.getPhoneModel(),
            firm = firm,
            pushToken = token,
            deviceId = DeviceInfoUtils.getDeviceId(context)
        )

        // Only the network call is guarded; response handling runs outside of it
        return@withContext runCatching {
            apiService.updateDevice(authToken, request)
        }.fold(
            onSuccess = { response -> handleUploadResponse(response, token) },
            onFailure = { throwable ->
                LogUtils.e(TAG, "Failed to upload push token", throwable)
                false
            }
        )
    }

    companion object {
        private const val TAG = "PushTokenRepository"
        private const val PREFS_NAME = "notification_prompt_prefs"
        private const val KEY_PUSH_TOKEN_DIRTY = "push_token_dirty"
        private const val KEY_PUSH_TOKEN = "push_token"
    }
}
