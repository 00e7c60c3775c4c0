package com.syvario.pictureshowtv

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.syvario.pictureshowtv.audio.AudioManager
import com.syvario.pictureshowtv.audio.MenuAudioManager
import com.syvario.pictureshowtv.data.model.Programmazione
import com.syvario.pictureshowtv.data.preferences.PreferitiManager

/**
 * Aggiorna lo stato Compose del flag preferito.
 */
private fun setIsPreferitoState(isPreferito: MutableState<Boolean>, value: Boolean) {
    isPreferito.value = value
}

/**
 * Inverte il preferito nel manager e riflette il nuovo valore nella UI.
 */
internal fun toggleFavorite(
    preferitiManager: PreferitiManager,
    programma: Programmazione,
    isPreferito: MutableState<Boolean>
) {
    // The UI flag takes the value returned by togglePreferito instead of negating its own copy, so
    // it always matches the manager even if the two had drifted apart.
    setIsPreferitoState(isPreferito, preferitiManager.togglePreferito(programma.filmId))
}

/**
 * External link actions
 */

/**
 * Apre il blog nel browser esterno.
 */
internal fun openFrequenzeOscureBlog(context: Context) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.example"))
    context.startActivity(intent)
}

/**
 * Apre il sito nel browser esterno.
 */
internal fun openFrequenzeOscureAltervista(context: Context) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example"))
    context.startActivity(intent)
}

/**
 * Audio callbacks
 */

private fun readAudioEnabled(audioEnabled: MutableState<Boolean>): Boolean {
    return audioEnabled.value
}

/**
 * Sostituisce il flag di abilitazione audio in stato Compose.
 */
private fun setAudioEnabledState(audioEnabled: MutableState<Boolean>, value: Boolean) {
    audioEnabled.value = value
}

private fun readAudioVolume(audioVolume: MutableState<Float>): Float {
    return audioVolume.value
}

/**
 * Sostituisce il volume in stato Compose.
 */
private fun setAudioVolumeState(audioVolume: MutableState<Float>, value: Float) {
    audioVolume.value = value
}

/**
 * Applica al manager audio il nuovo stato attivo/mute; se disattivato ferma anche l'audio del menu.
 */
internal fun onAudioEnabledChange(
    audioManager: AudioManager,
    menuAudioManager: MenuAudioManager,
    audioEnabled: MutableState<Boolean>,
    enabled: Boolean
) {
    setAudioEnabledState(audioEnabled, enabled)
    audioManager.setAudioEnabled(enabled)
    // Menu audio is stopped only when disabling; enabling again does not restart it here.
    if (!enabled) {
        menuAudioManager.stop()
    }
}

/**
 * Propaga il volume scelto al manager audio e a quello del menu.
 */
internal fun onAudioVolumeChange(
    audioManager: AudioManager,
    menuAudioManager: MenuAudioManager,
    audioVolume: MutableState<Float>,
    value: Float
) {
    setAudioVolumeState(audioVolume, value)
    // The same value goes unchanged to both managers, with no clamping at this level.
    audioManager.setVolume(value)
    menuAudioManager.setVolume(value)
}

/**
 * Ripristina gli stati audio sia nei manager sia nello stato Compose.
 */
internal fun resetAudio(
    audioManager: AudioManager,
    menuAudioManager: MenuAudioManager,
    audioEnabled: MutableState<Boolean>,
    audioVolume: MutableState<Float>
) {
    // Both managers are reset before anything is read back, so the UI picks up the values after
    // the reset rather than stale ones.
    audioManager.reset()
    menuAudioManager.reset()
    // Only audioManager is read back, and the menu manager's values are never mirrored.
    setAudioEnabledState(audioEnabled, audioManager.isAudioEnabled)
    setAudioVolumeState(audioVolume, audioManager.volume)
}
