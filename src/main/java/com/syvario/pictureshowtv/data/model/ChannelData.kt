/*
 * Pairs a generatedAt string with the list of Channel values.
 */
package com.syvario.pictureshowtv.data.model

data class ChannelData(
    val generatedAt: String,
    val channels: List<Channel>
)
