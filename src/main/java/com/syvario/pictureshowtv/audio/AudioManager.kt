/*
 * Plays one looping ambient track and stores the app's audio on/off flag and volume in private
 * preferences. The flag and volume are read from preferences on each access and never cached in
 * fields. startAmbient copies the asset into the cache directory, creates a MediaPlayer, prepares
 * it asynchronously and starts it in the prepared listener. stopAll is the only place a player is
 * stopped, released and cleared. setAudioEnabled, reset and release all go through these two, and
 * the completion and error listeners act only while their player is still the current one.
 */
package com.syvario.pictureshowtv.audio

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import java.io.File
import java.io.FileOutputStream

/**
 * Gestore centrale dell'audio dell'app.
 *
 * Responsabilità:
 * - salvare audioEnabled;
 * - salvare volumeAudio;
 * - copiare AUDIO/AMBIENTE/AMBIENT_001.mp3 da assets a file temporaneo;
 * - avviare sottofondo ambientale in loop;
 * - spegnere audio quando audioEnabled = false.
 */
class AudioManager(context: Context) {

    companion object {
        private const val TAG = "SyvaRioAudio"

        private const val PREFS_NAME = "zio_tibia_audio_settings"

        private const val PREF_AUDIO_ENABLED = "audio_enabled"

        private const val PREF_AUDIO_VOLUME = "audio_volume"

        private const val DEFAULT_AUDIO_ENABLED = true

        private const val DEFAULT_AUDIO_VOLUME = 0.25f

        /**
         * File audio ambientale presente negli assets.
         */
        private const val AMBIENT_ASSET = "AUDIO/AMBIENTE/AMBIENT_001.mp3"

        /**
         * File temporaneo locale creato in cache.
         */
        private const val CACHE_FILE = "syvario_ambient_001.mp3"
    }

    /**
     * The application context is kept instead of the given context, so the manager does not hold
     * on to the object that created it.
     */
    private val appContext = context.applicationContext

    private val audioPreferences = appContext.getSharedPreferences(
        PREFS_NAME,
        Context.MODE_PRIVATE
    )

    /**
     * Null when nothing is playing or preparing; it is set before preparation starts, so stopAll
     * can also release a player that is still preparing.
     */
    private var mediaPlayer: MediaPlayer? = null

    val isAudioEnabled: Boolean
        get() = audioPreferences.getBoolean(
            PREF_AUDIO_ENABLED,
            DEFAULT_AUDIO_ENABLED
        )

    /**
     * Clamped on every read, so even a stored value outside 0..1 reaches the player in range.
     */
    val volume: Float
        get() = audioPreferences.getFloat(
            PREF_AUDIO_VOLUME,
            DEFAULT_AUDIO_VOLUME
        ).coerceIn(0f, 1f)

    /**
     * Attiva o disattiva tutto l'audio dell'app.
     *
     * Quando audioEnabled è false:
     * - il sottofondo si spegne;
     * - il MediaPlayer viene rilasciato.
     */
    fun setAudioEnabled(enabled: Boolean) {
        // apply updates the in-memory preferences at once, so the startAmbient guard that follows
        // sees the new flag.
        audioPreferences.edit()
            .putBoolean(PREF_AUDIO_ENABLED, enabled)
            .apply()

        Log.d(TAG, "Audio app: ${if (enabled) "ON" else "OFF"}")

        if (enabled) {
            startAmbient()
        } else {
            stopAll()
        }
    }

    /**
     * Avvia il sottofondo ambientale.
     *
     * Il file viene copiato nella cache e riprodotto da un path locale.
     */
    fun startAmbient() {
        if (!isAudioEnabled) {
            Log.d(TAG, "Audio disabilitato: sottofondo non avviato.")
            return
        }

        Log.d(TAG, "Richiesta avvio sottofondo ambientale.")

        try {
            // Only a playing player counts; one that is still preparing is not playing, so a
            // second call stops it and starts over.
            if (mediaPlayer?.isPlaying == true) {
                Log.d(TAG, "Sottofondo già in riproduzione.")
                return
            }

            stopAll()

            val audioFile = prepareAmbientFile()

            if (audioFile == null) {
                Log.e(TAG, "Impossibile preparare il file audio.")
                return
            }

            Log.d(TAG, "File audio pronto:")
            Log.d(TAG, audioFile.absolutePath)

            val player = MediaPlayer()

            // Assigned before setDataSource, so if that call or prepareAsync throws, the stopAll
            // in the catch releases this player.
            mediaPlayer = player

            player.setDataSource(audioFile.absolutePath)

            player.setOnPreparedListener { preparedPlayer ->
                Log.d(TAG, "Audio preparato correttamente.")

                // The volume is read when preparation finishes, so a change made while preparing
                // is still applied.
                val currentVolume = volume

                preparedPlayer.setVolume(
                    currentVolume,
                    currentVolume
                )

                preparedPlayer.isLooping = true
                preparedPlayer.start()

                Log.d(TAG, "SOTTOFONDO AMBIENTALE AVVIATO.")
            }

            player.setOnCompletionListener { completedPlayer ->
                Log.d(TAG, "Sottofondo ambientale terminato.")

                if (!isAudioEnabled) {
                    return@setOnCompletionListener
                }

                // Callbacks from a player that has since been replaced are ignored.
                if (mediaPlayer === completedPlayer) {
                    try {
                        completedPlayer.seekTo(0)
                        completedPlayer.start()

                        Log.d(TAG, "Sottofondo ambientale riavviato automaticamente.")
                    } catch (exception: Exception) {
                        Log.e(TAG, "Errore riavvio sottofondo ambientale.", exception)
                    }
                }
            }

            player.setOnErrorListener { failedPlayer, what, extra ->
                Log.e(TAG, "Errore MediaPlayer.")
                Log.e(TAG, "what=$what")
                Log.e(TAG, "extra=$extra")

                if (mediaPlayer === failedPlayer) {
                    stopAll()
                }

                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                true
            }

            Log.d(TAG, "Preparazione MediaPlayer...")
            player.prepareAsync()
        } catch (exception: Exception) {
            Log.e(TAG, "ERRORE AVVIO SOTTOFONDO.", exception)
            stopAll()
        }
    }

    /**
     * Copia il file AMBIENT_001.mp3 da assets alla cache interna.
     */
    private fun prepareAmbientFile(): File? {
        return try {
            Log.d(TAG, "Controllo asset audio...")

            // These three listings only feed the log lines below; nothing else uses them.
            val rootAssets = appContext.assets.list("")

            Log.d(
                TAG,
                "Assets disponibili: ${rootAssets?.joinToString()}"
            )

            val audioAssets = appContext.assets.list("AUDIO")

            Log.d(
                TAG,
                "Contenuto AUDIO: ${audioAssets?.joinToString()}"
            )

            val ambientAssets = appContext.assets.list("AUDIO/AMBIENTE")

            Log.d(
                TAG,
                "Contenuto AUDIO/AMBIENTE: ${ambientAssets?.joinToString()}"
            )

            Log.d(
                TAG,
                "Tentativo apertura asset: $AMBIENT_ASSET"
            )

            // Copies on every start, overwriting the same cache file; use closes both streams even
            // when the copy throws.
            appContext.assets.open(AMBIENT_ASSET).use { input ->

                Log.d(TAG, "Asset aperto correttamente.")

                val destination = File(
                    appContext.cacheDir,
                    CACHE_FILE
                )

                Log.d(TAG, "File destinazione:")
                Log.d(TAG, destination.absolutePath)

                FileOutputStream(destination).use { output ->
                    input.copyTo(output)
                }

                Log.d(TAG, "Copia asset completata.")
                Log.d(
                    TAG,
                    "Dimensione file: ${destination.length()} bytes"
                )

                // A missing or zero-length copy returns null, and startAmbient then stops without
                // creating a player.
                if (!destination.exists() || destination.length() <= 0L) {
                    Log.e(TAG, "Il file audio copiato è vuoto o inesistente.")
                    return null
                }

                Log.d(TAG, "File audio pronto correttamente.")

                destination
            }
        } catch (exception: Exception) {
            Log.e(TAG, "ERRORE PREPARAZIONE AUDIO.", exception)
            null
        }
    }

    /**
     * Ferma e rilascia il sottofondo ambientale.
     */
    fun stopAll() {
        try {
            val player = mediaPlayer

            if (player != null) {
                Log.d(TAG, "Arresto sottofondo ambientale.")

                // stop runs only while playing, but reset and release run in any state; finally
                // clears the field even if one of them throws, so a failed player is never kept.
                if (player.isPlaying) {
                    player.stop()
                }

                player.reset()
                player.release()
            }
        } catch (exception: Exception) {
            Log.e(TAG, "Errore durante stopAll().", exception)
        } finally {
            mediaPlayer = null
        }
    }

    /**
     * Imposta volume globale audio dell'app.
     */
    fun setVolume(volume: Float) {
        // Example: 1.5 is stored and applied as 1.0, and -0.2 as 0.0. With no player, only the
        // stored value changes, and the next start reads it.
        val safeVolume = volume.coerceIn(0f, 1f)

        audioPreferences.edit()
            .putFloat(PREF_AUDIO_VOLUME, safeVolume)
            .apply()

        try {
            mediaPlayer?.setVolume(
                safeVolume,
                safeVolume
            )

            Log.d(TAG, "Volume impostato: $safeVolume")
        } catch (exception: Exception) {
            Log.e(TAG, "Errore impostazione volume.", exception)
        }
    }

    /**
     * Reset hard:
     * - audioEnabled = true;
     * - volumeAudio = 0.25;
     * - sottofondo riavviato se audio abilitato.
     */
    fun reset() {
        Log.d(TAG, "Reset AudioManager.")

        // Writes both defaults in one edit, then stopAll drops the player. The check below reads
        // back the flag just written, which is true by default, so the ambient track restarts.
        audioPreferences.edit()
            .putBoolean(
                PREF_AUDIO_ENABLED,
                DEFAULT_AUDIO_ENABLED
            )
            .putFloat(
                PREF_AUDIO_VOLUME,
                DEFAULT_AUDIO_VOLUME
            )
            .apply()

        stopAll()

        if (isAudioEnabled) {
            startAmbient()
        }
    }

    /**
     * Da chiamare nel DisposableEffect dell'app.
     * Ferma e rilascia il MediaPlayer.
     */
    fun release() {
        // Stops playback only; the stored flag and volume are left for the next AudioManager.
        Log.d(TAG, "Rilascio risorse AudioManager.")

        stopAll()
    }
}
