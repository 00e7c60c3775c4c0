package com.syvario.pictureshowtv.data.preferences

import android.content.Context
import android.content.SharedPreferences

/**
 * Gestisce i film preferiti usando SharedPreferences.
 * Memorizza gli ID dei film in un set.
 */
class PreferitiManager(context: Context) {

    private val preferences: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREFS_NAME = "zio_tibia_preferences"
        private const val KEY_PREFERITI = "preferiti_film_ids"
    }

    /**
     * Ottiene il set di ID dei film preferiti.
     */
    fun getPreferiti(): Set<String> {
        // The stored set is copied so callers never hold the instance SharedPreferences keeps. A
        // missing key yields an empty set.
        return preferences.getStringSet(KEY_PREFERITI, emptySet())?.toSet() ?: emptySet()
    }

    /**
     * Verifica se un film è tra i preferiti.
     */
    fun isPreferito(filmId: String): Boolean {
        // Blank IDs are never stored, so they are never favourites.
        if (filmId.isBlank()) return false
        return getPreferiti().contains(filmId)
    }

    /**
     * Aggiunge un film ai preferiti.
     */
    fun aggiungiPreferito(filmId: String) {
        if (filmId.isBlank()) return
        // A new set is written back, because SharedPreferences may not register a change made to
        // the instance it returned.
        val preferiti = getPreferiti().toMutableSet()
        preferiti.add(filmId)
        // apply() updates memory at once and writes to disk in the background, so the next read
        // sees the change.
        preferences.edit().putStringSet(KEY_PREFERITI, preferiti).apply()
    }

    /**
     * Rimuove un film dai preferiti.
     */
    fun rimuoviPreferito(filmId: String) {
        if (filmId.isBlank()) return
        val preferiti = getPreferiti().toMutableSet()
        preferiti.remove(filmId)
        preferences.edit().putStringSet(KEY_PREFERITI, preferiti).apply()
    }

    /**
     * Inverte lo stato di preferito per un film.
     * Ritorna il nuovo stato (true se ora è preferito, false altrimenti).
     */
    fun togglePreferito(filmId: String): Boolean {
        if (filmId.isBlank()) return false

        return if (isPreferito(filmId)) {
            rimuoviPreferito(filmId)
            false
        } else {
            aggiungiPreferito(filmId)
            true
        }
    }

    /**
     * Elimina tutti i preferiti.
     */
    fun clearPreferiti() {
        preferences.edit().remove(KEY_PREFERITI).apply()
    }
}
