/*
 * Holds one scheduled screening as an immutable value: its date, time and channel, plus the film's
 * descriptive details.
 */
package com.syvario.pictureshowtv.data.model

/**
 * As a data class, it compares equal to another instance only when every field matches.
 */
data class Programmazione(
    val id: String,
    val filmId: String,
    val date: String,
    val time: String,
    val channel: String,
    val channelName: String,
    val channelLcn: Int,
    val film: String,
    val originalTitle: String,
    val year: Int,
    val director: String,
    val genre: String,
    val genreEmoji: String,
    val subgenre: String,
    val subgenreEmoji: String,
    val poster: String,
    val duration: Int,
    val plot: String,
    val notes: String
)
