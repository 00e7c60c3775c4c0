/*
 * Wraps an AudioManager as a DisposableEffect result, so leaving composition calls its release.
 */
package com.syvario.pictureshowtv

import androidx.compose.runtime.DisposableEffectResult
import com.syvario.pictureshowtv.audio.AudioManager

internal class AudioManagerDisposable(
    private val audioManager: AudioManager
) : DisposableEffectResult {

    override fun dispose() {
        audioManager.release()
    }
}
