/*
 * Immutable text entry tied to a film, with category and enabled flag.
 */
package com.syvario.pictureshowtv.data.model

data class MottoDellaNotte(
    val id: String,
    val text: String,
    val film: String,
    val category: String,
    val enabled: Boolean
)
