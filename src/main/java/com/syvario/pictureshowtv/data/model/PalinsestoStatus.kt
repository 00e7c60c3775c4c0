/*
 * Immutable value pairing an updated flag and badge with title, modification and date.
 */
package com.syvario.pictureshowtv.data.model

data class PalinsestoStatus(
    val updated: Boolean,
    val badge: String,
    val nightTitle: String,
    val ultimaModifica: String,
    val ultimaModificaTimestamp: Long,
    val date: String
)
