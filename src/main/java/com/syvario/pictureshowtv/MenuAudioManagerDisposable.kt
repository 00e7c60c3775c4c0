/*
 * Wraps a MenuAudioManager as a DisposableEffect result, so leaving composition calls its release.
 */
package com.syvario.pictureshowtv

import androidx.compose.runtime.DisposableEffectResult
import com.syvario.pictureshowtv.audio.MenuAudioManager

internal class MenuAudioManagerDisposable(
    private val menuAudioManager: MenuAudioManager
) : DisposableEffectResult {

    override fun dispose() {
        menuAudioManager.release()
    }
}
