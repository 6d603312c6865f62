/*
 * Describes one action by a type and a label, with a parameter map that is empty unless given.
 */
package com.renteto.app.data.models

data class Action(
    val type: String,
    val label: String,
    val params: Map<String, Any?> = emptyMap(),
)
