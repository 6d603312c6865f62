/*
 * Holds a parse result whose fields all default to absent: no event map, no advices, no summaries.
 */
package com.renteto.app.data.models

data class AiParseResult(
    val event: Map<String, Any?>? = null,
    val advices: List<Advice> = emptyList(),
    val summaries: List<String> = emptyList(),
)
