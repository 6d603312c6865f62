/*
 * Bundles an advice title and text with the actions offered alongside it.
 */
package com.renteto.app.data.models

data class Advice(
    val title: String,
    val content: String,
    val actions: List<Action>,
)
