/*
 * Wraps a list of events with optional metadata that defaults to null.
 */
package com.renteto.app.data.models

data class EventsResponse(
    val events: List<Event>,
    val meta: EventsMeta? = null
)
