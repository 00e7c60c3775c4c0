/*
 * Immutable value holding one channel's identity, ordering numbers, descriptive text, logo, stream
 * and active flag.
 */
package com.syvario.pictureshowtv.data.model

data class Channel(
    val id: String,
    val name: String,
    val lcn: Int,
    val displayOrder: Int,
    val country: String,
    val category: String,
    val logo: String,
    val stream: String,
    val website: String,
    val description: String,
    val active: Boolean
)
