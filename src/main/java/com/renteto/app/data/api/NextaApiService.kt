package com.renteto.app.data.api

import com.renteto.app.data.models.ApiResponse
import com.renteto.app.data.models.ChatHistoryResponse
import com.renteto.app.data.models.ChatRequest
import com.renteto.app.data.models.ChatResponse
import com.renteto.app.data.models.DeviceRegistrationRequest
import com.renteto.app.data.models.Event
import com.renteto.app.data.models.EventsResponse
import com.renteto.app.data.models.FeedbackRequest
import com.renteto.app.data.models.FeedbackResponse
import com.renteto.app.data.models.ParseAsyncRequest
import com.renteto.app.data.models.ParseAsyncResponse
import com.renteto.app.data.models.ParseRequest
import com.renteto.app.data.models.ParseResponse
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 事件、反馈与设备接口。auth 参数是完整的 "Bearer <token>"；时间均为秒。
 */
interface NextaApiService {
    // 不带 token
    @POST("feedback")
    suspend fun submitFeedback(@Body request: FeedbackRequest): Response<FeedbackResponse>

    @PUT("devices")
    suspend fun updateDevice(
        @Header("Authorization") auth: String,
        @Body request: DeviceRegistrationRequest
    ): Response<ResponseBody>

    // 增量列表：updated_at > since
    @GET("events")
    suspend fun getEvents(
        @Header("Authorization") auth: String,
        @Query("since") since: Long?
    ): Response<ApiResponse<EventsResponse>>

    // time_start < before 的事件
    @GET("events/history")
    suspend fun getHistoryEvents(
        @Header("Authorization") auth: String,
        @Query("before") before: Long
    ): Response<ApiResponse<EventsResponse>>

    @GET("events/{id}")
    suspend fun getEvent(
        @Header("Authorization") auth: String,
        @Path("id") id: String
    ): Response<ApiResponse<Event>>

    @POST("events/parse")
    suspend fun parseText(
        @Header("Authorization") auth: String,
        @Body request: ParseRequest
    ): Response<ApiResponse<ParseResponse>>

    @POST("events/parse-async")
    suspend fun parseTextAsync(
        @Header("Authorization") auth: String,
        @Body request: ParseAsyncRequest
    ): Response<ParseAsyncResponse>

    @POST("events/{id}/complete")
    suspend fun completeEvent(
        @Header("Authorization") auth: String,
        @Path("id") id: String
    ): Response<ApiResponse<Event>>

    @DELETE("events/{id}")
    suspend fun deleteEvent(
        @Header("Authorization") auth: String,
        @Path("id") id: String
    ): Response<ApiResponse<Any>>

    @POST("events/{id}/chat")
    suspend fun chatWithEvent(
        @Header("Authorization") auth: String,
        @Path("id") id: String,
        @Body request: ChatRequest
    ): Response<ApiResponse<ChatResponse>>

    @GET("events/{id}/chat/history")
    suspend fun getEventChatHistory(
        @Header("Authorization") auth: String,
        @Path("id") id: String,
        @Query("page") page: Int
    ): Response<ChatHistoryResponse>
}
