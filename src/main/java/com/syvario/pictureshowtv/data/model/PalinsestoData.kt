/*
 * Groups status, one MottoDellaNotte and the oggi and domani Programmazione lists with
 * modification fields.
 */
package com.syvario.pictureshowtv.data.model

data class PalinsestoData(
    val generatedAt: String,
    val ultimaModifica: String,
    val ultimaModificaTimestamp: Long,
    val palinsestoStatus: PalinsestoStatus,
    val mottoDellaNotte: MottoDellaNotte,
    val oggi: List<Programmazione>,
    val domani: List<Programmazione>
)
