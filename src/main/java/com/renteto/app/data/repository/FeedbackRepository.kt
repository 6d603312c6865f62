/*
 * Sends the user's feedback text to the backend, tagged with the current session user's id, and
 * turns every outcome into a Result instead of throwing.
 */
package com.renteto.app.data.repository

import com.renteto.app.data.api.NextaApiService
import com.renteto.app.data.models.FeedbackRequest
import com.renteto.app.data.models.FeedbackResponse
import com.renteto.app.data.session.SessionManager
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FeedbackRepository @Inject constructor(
        private val apiService: NextaApiService,
        private val sessionManager: SessionManager
) {
    suspend fun submitFeedback(content: String): Result<FeedbackResponse> {
        return try {
            // With no session user, userId is null and the request is still sent.
            val userId = sessionManager.getCurrentUser()?.id
            val request = FeedbackRequest(userId = userId, content = content)
            val response = apiService.submitFeedback(request)
            if (response.isSuccessful) {
                // A successful status with no body still counts as a failure.
                response.body()?.let { Result.success(it) }
                        ?: Result.failure(Exception("Empty response"))
            } else {
                Result.failure(Exception("提交失败: ${response.code()}"))
            }
        } catch (e: Exception) {
            // Exceptions from the session lookup and the network call both end up here as
            // failures.
            Result.failure(e)
        }
    }
}
