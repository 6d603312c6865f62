/*
 * Carries list metadata parsed from JSON: a count, the has_more flag and two optional updated_at
 * bounds.
 */
package com.renteto.app.data.models

import com.google.gson.annotations.SerializedName

data class EventsMeta(
    val count: Int,
    @SerializedName("has_more") val hasMore: Boolean,
    @SerializedName("first_updated_at") val firstUpdatedAt: Long? = null,
    @SerializedName("last_updated_at") val lastUpdatedAt: Long? = null
)
