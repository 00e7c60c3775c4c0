/*
 * Plays short menu audio clips on Android. Each public play method hands a fixed asset folder and
 * file list to playRandom, which checks the saved enabled flag and stops whatever is current. It
 * then copies one random asset into the cache directory and prepares a MediaPlayer on that copy
 * asynchronously. Every play request and every stop() bumps audioRequestId, and each listener
 * compares the id it captured with the current one, so a late prepared callback from an older
 * request only releases its own player. Volume and the enabled flag live in SharedPreferences, and
 * stop(), reset() and release() all end in stopCurrentPlayerOnly.
 */
package com.syvario.pictureshowtv.audio

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.util.Log
import java.io.File
import java.io.FileOutputStream

/**
 * Plays one randomly chosen clip per menu from the app assets. Each clip is copied to the cache
 * directory first and played from there; the copy is deleted when its player is released. Only the
 * player stored in mediaPlayer is current; any older player is released.
 */
class MenuAudioManager(context: Context) {

    /**
     * Assets, the cache directory and preferences all come from the application context, whatever
     * context the caller passes in.
     */
    private val appContext = context.applicationContext
    private val audioPreferences: SharedPreferences =
        appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Set to the latest request's player. It is cleared on completion, error or stop, and
     * listeners clear it only while it still points at their own player.
     */
    private var mediaPlayer: MediaPlayer? = null
    /** The cache copy that mediaPlayer plays. */
    private var mediaCacheFile: File? = null
    /**
     * Request counter. For example, a play request takes id 5; if stop() runs before preparation
     * ends, the counter becomes 6, so the prepared callback sees 5 != 6 and releases the player
     * instead of starting it.
     */
    private var audioRequestId: Long = 0

    /**
     * The play methods differ only in the folder, file list and log label they pass to playRandom.
     */
    fun playHomeRandom() {
        playRandom(HOME_FOLDER, HOME_FILES, "HOME")
    }

    fun playSegnaleOscuroRandom() {
        playRandom(SEGNALE_OSCURO_FOLDER, SEGNALE_OSCURO_FILES, "SEGNALE OSCURO")
    }

    fun playMottoRandom() {
        playRandom(MOTTO_FOLDER, MOTTO_FILES, "MOTTO DELLA NOTTE")
    }

    fun playFilmRandom() {
        playRandom(FILM_FOLDER, FILM_FILES, "FILM DELLA SERATA")
    }

    fun playPalinsestoRandom() {
        playRandom(PALINSESTO_FOLDER, PALINSESTO_FILES, "PALINSESTO")
    }

    fun playPreferitiRandom() {
        playRandom(PREFERITI_FOLDER, PREFERITI_FILES, "PREFERITI")
    }

    fun playSchedaCompletaRandom() {
        playRandom(SCHEDA_COMPLETA_FOLDER, SCHEDA_COMPLETA_FILES, "SCHEDA COMPLETA")
    }

    fun playFrequenzeOscureRandom() {
        playRandom(FREQUENZE_OSCURE_FOLDER, FREQUENZE_OSCURE_FILES, "FREQUENZE OSCURE")
    }

    fun playImpostazioniRandom() {
        playRandom(IMPOSTAZIONI_FOLDER, IMPOSTAZIONI_FILES, "IMPOSTAZIONI")
    }

    fun playAboutRandom() {
        playRandom(ABOUT_FOLDER, ABOUT_FILES, "ABOUT")
    }

    /**
     * When audio is disabled (the flag defaults to true if never written), this returns before the
     * counter moves or the current player is stopped, so a clip already playing keeps going.
     */
    private fun playRandom(folder: String, files: List<String>, menuName: String) {
        val audioEnabled = audioPreferences.getBoolean(PREF_AUDIO_ENABLED, true)
        if (!audioEnabled) {
            Log.d(TAG, "Audio disabilitato: $menuName non riprodotto.")
            return
        }

        // This check has to come before files.random(), which throws NoSuchElementException on an
        // empty list.
        if (files.isEmpty()) {
            Log.e(TAG, "Nessun file audio configurato per $menuName.")
            return
        }

        // The counter is bumped before the old player is stopped, so any of its callbacks still
        // queued see a newer id.
        audioRequestId += 1
        val requestId = audioRequestId

        Log.d(TAG, "Nuova richiesta audio [$requestId]: $menuName")

        stopCurrentPlayerOnly()

        // Uniform choice: with three names, each has a one-in-three chance, and repeats of the
        // previous pick are possible.
        val selectedFile = files.random()
        Log.d(TAG, "Audio selezionato [$requestId][$menuName]: $selectedFile")

        val cacheFile = copyAssetToCache(folder, selectedFile, menuName)

        if (cacheFile == null) {
            Log.e(TAG, "Asset non disponibile [$requestId][$menuName]: $folder/$selectedFile")
            return
        }

        // A newer request or stop() superseded this one while the asset was being copied.
        if (requestId != audioRequestId) {
            Log.d(TAG, "Richiesta obsoleta [$requestId][$menuName].")
            deleteCacheFile(cacheFile)
            return
        }

        // Declared outside the try so the catch block can release a player that failed partway
        // through setup.
        var newPlayer: MediaPlayer? = null

        try {
            newPlayer = MediaPlayer()

            // The player is stored as current before setDataSource, so a stop() or newer request
            // during preparation finds this player and its copy and tears them down.
            mediaPlayer = newPlayer
            mediaCacheFile = cacheFile

            newPlayer.setDataSource(cacheFile.absolutePath)

            // The saved volume is clamped to the player's range. For example, a stored 1.3 plays
            // at 1.0, and with nothing stored the default 0.25 is used.
            val savedVolume = audioPreferences.getFloat(PREF_AUDIO_VOLUME, DEFAULT_AUDIO_VOLUME)
                .coerceIn(0f, 1f)

            newPlayer.setVolume(savedVolume, savedVolume)
            newPlayer.isLooping = false

            // The player starts only if this is still the latest request and the same player
            // object; otherwise it is released without playing.
            newPlayer.setOnPreparedListener { preparedPlayer ->
                if (requestId == audioRequestId && mediaPlayer === preparedPlayer) {
                    Log.d(TAG, "AUDIO [$requestId][$menuName] AVVIATO: $selectedFile")

                    try {
                        preparedPlayer.start()
                    } catch (e: Exception) {
                        Log.e(TAG, "Errore START audio [$requestId][$menuName].", e)
                        if (mediaPlayer === preparedPlayer && requestId == audioRequestId) {
                            mediaPlayer = null
                        }
                        safeRelease(preparedPlayer)
                    }
                } else {
                    Log.d(TAG, "Callback obsoleto ignorato [$requestId][$menuName].")
                    safeRelease(preparedPlayer)
                }
            }

            // Releases the finished player and deletes its copy. mediaPlayer is cleared only if it
            // still points here, so a newer request's player is never dropped.
            newPlayer.setOnCompletionListener { completedPlayer ->
                Log.d(TAG, "AUDIO [$requestId][$menuName] terminato.")
                if (mediaPlayer === completedPlayer && requestId == audioRequestId) {
                    mediaPlayer = null
                }
                safeRelease(completedPlayer)
                deleteCacheFile(cacheFile)
            }

            // Returning true marks the error as handled, which under the MediaPlayer contract
            // keeps the completion listener from also running.
            newPlayer.setOnErrorListener { errorPlayer, what, extra ->
                Log.e(TAG, "ERRORE AUDIO [$requestId][$menuName] what=$what extra=$extra")
                if (mediaPlayer === errorPlayer && requestId == audioRequestId) {
                    mediaPlayer = null
                }
                safeRelease(errorPlayer)
                deleteCacheFile(cacheFile)
                true
            }

            Log.d(TAG, "Preparazione audio [$requestId][$menuName]...")
            // prepareAsync returns at once; playback begins later from the prepared listener.
            newPlayer.prepareAsync()

        } catch (e: Exception) {
            // Any failure in construction, setDataSource, the volume setup or prepareAsync lands
            // here: the player is released and the copy deleted.
            Log.e(TAG, "ERRORE AVVIO AUDIO [$requestId][$menuName].", e)
            newPlayer?.let {
                if (mediaPlayer === it && requestId == audioRequestId) {
                    mediaPlayer = null
                }
                safeRelease(it)
            }
            deleteCacheFile(cacheFile)
        }
    }

    /**
     * Returns the cache copy, or null when the asset cannot be opened or copied or the copy has
     * zero length. For example, HOME/HOME_02.mp3 becomes menu_<millis>_HOME_02.mp3, and the
     * timestamp keeps copies of the same clip apart.
     */
    private fun copyAssetToCache(folder: String, fileName: String, menuName: String): File? {
        val assetPath = "$folder/$fileName"

        return try {
            Log.d(TAG, "Apertura asset [$menuName]: $assetPath")

            // use closes both streams even when the copy throws.
            appContext.assets.open(assetPath).use { inputStream ->
                val cacheFile = File(
                    appContext.cacheDir,
                    "menu_${System.currentTimeMillis()}_$fileName"
                )

                FileOutputStream(cacheFile).use { outputStream ->
                    inputStream.copyTo(outputStream)
                }

                if (cacheFile.exists() && cacheFile.length() > 0L) {
                    Log.d(TAG, "Asset [$menuName] copiato: ${cacheFile.absolutePath}")
                    cacheFile
                } else {
                    Log.e(TAG, "File cache [$menuName] vuoto.")
                    null
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "ERRORE APERTURA ASSET [$menuName]: $assetPath", e)
            null
        }
    }

    /**
     * Missing files are skipped and failures are only logged, so the same copy can be passed more
     * than once, as listeners and stopCurrentPlayerOnly may both do.
     */
    private fun deleteCacheFile(file: File) {
        try {
            if (file.exists()) {
                file.delete()
                Log.d(TAG, "File cache obsoleto eliminato: ${file.name}")
            }
        } catch (e: Exception) {
            Log.d(TAG, "Impossibile eliminare file cache: ${file.name}", e)
        }
    }

    /**
     * The fields are cleared before teardown, so listeners that fire afterwards no longer match
     * mediaPlayer and leave it alone. The request id is not changed here; stop() does that.
     */
    private fun stopCurrentPlayerOnly() {
        val currentPlayer = mediaPlayer
        val currentCacheFile = mediaCacheFile

        mediaPlayer = null
        mediaCacheFile = null

        if (currentPlayer != null) {
            Log.d(TAG, "Arresto player audio menu.")
            safeStopAndRelease(currentPlayer)
        }
        currentCacheFile?.let { deleteCacheFile(it) }
    }

    /**
     * Bumping the id invalidates any request still preparing, so its prepared callback releases
     * the player rather than starting it.
     */
    fun stop() {
        audioRequestId += 1
        Log.d(TAG, "Invalidazione audio menu. Nuovo requestId=$audioRequestId")
        stopCurrentPlayerOnly()
    }

    /**
     * Clamps the value, saves it with apply, then adjusts the current player. For example,
     * setVolume(-0.5f) stores and applies 0.0, and playRandom reads the stored value for every
     * later clip.
     */
    fun setVolume(volume: Float) {
        val safeVolume = volume.coerceIn(0f, 1f)

        audioPreferences.edit()
            .putFloat(PREF_AUDIO_VOLUME, safeVolume)
            .apply()

        try {
            mediaPlayer?.setVolume(safeVolume, safeVolume)
        } catch (e: Exception) {
            Log.e(TAG, "Errore impostazione volume menu.", e)
        }
    }

    /**
     * Only stops playback; the saved enabled flag and volume stay as they are.
     */
    fun reset() {
        Log.d(TAG, "Reset impostazioni audio menu.")
        stop()
    }

    /**
     * Errors from reset are ignored and errors from release are only logged, so a player in any
     * state can be passed in.
     */
    private fun safeRelease(player: MediaPlayer) {
        try {
            player.reset()
        } catch (_: Exception) {
        }

        try {
            player.release()
        } catch (e: Exception) {
            Log.e(TAG, "Errore release MediaPlayer.", e)
        }
    }

    /**
     * stop() is called only while isPlaying reports true. An exception from the check or the stop
     * is logged at debug level, and teardown continues with reset and release.
     */
    private fun safeStopAndRelease(player: MediaPlayer) {
        try {
            if (player.isPlaying) {
                player.stop()
            }
        } catch (e: Exception) {
            Log.d(TAG, "Stop MediaPlayer non necessario: ${e.message}")
        }

        try {
            player.reset()
        } catch (_: Exception) {
        }

        try {
            player.release()
        } catch (e: Exception) {
            Log.e(TAG, "Errore rilascio MediaPlayer.", e)
        }
    }

    /**
     * Identical to stop(). Nothing is closed, so later play calls still work.
     */
    fun release() {
        Log.d(TAG, "Rilascio MenuAudioManager.")
        stop()
    }

    companion object {
        /**
         * The enabled flag and volume are stored under these keys in the PREFS_NAME preferences
         * file.
         */
        private const val TAG = "SyvaRioMenuAudio"
        private const val PREFS_NAME = "zio_tibia_audio_settings"
        private const val PREF_AUDIO_ENABLED = "audio_enabled"
        private const val PREF_AUDIO_VOLUME = "audio_volume"
        private const val DEFAULT_AUDIO_VOLUME = 0.25f

        /**
         * Asset subfolders. playRandom joins a folder and a file name into the asset path, so HOME
         * and HOME_02.mp3 give HOME/HOME_02.mp3.
         */
        private const val HOME_FOLDER = "HOME"
        private const val SEGNALE_OSCURO_FOLDER = "SEGNALE_OSCURO"
        private const val MOTTO_FOLDER = "MOTTO"
        private const val FILM_FOLDER = "FILM"
        private const val PALINSESTO_FOLDER = "PALINSESTO"
        private const val PREFERITI_FOLDER = "PREFERITI"
        private const val SCHEDA_COMPLETA_FOLDER = "SCHEDA_COMPLETA"
        private const val FREQUENZE_OSCURE_FOLDER = "FREQUENZE_OSCURE"
        private const val IMPOSTAZIONI_FOLDER = "IMPOSTAZIONI"
        private const val ABOUT_FOLDER = "ABOUT"

        /**
         * Each list holds three file names inside its folder. The names need not repeat the folder
         * name, as FREQUENZE_OSCURE_FILES shows.
         */
        private val HOME_FILES = listOf(
            "HOME_01.mp3",
            "HOME_02.mp3",
            "HOME_03.mp3"
        )

        private val SEGNALE_OSCURO_FILES = listOf(
            "SEGNALE_OSCURO_01.mp3",
            "SEGNALE_OSCURO_02.mp3",
            "SEGNALE_OSCURO_03.mp3"
        )

        private val MOTTO_FILES = listOf(
            "MOTTO_01.mp3",
            "MOTTO_02.mp3",
            "MOTTO_03.mp3"
        )

        private val FILM_FILES = listOf(
            "FILM_01.mp3",
            "FILM_02.mp3",
            "FILM_03.mp3"
        )

        private val PALINSESTO_FILES = listOf(
            "PALINSESTO_01.mp3",
            "PALINSESTO_02.mp3",
            "PALINSESTO_03.mp3"
        )

        private val PREFERITI_FILES = listOf(
            "PREFERITI_01.mp3",
            "PREFERITI_02.mp3",
            "PREFERITI_03.mp3"
        )

        private val SCHEDA_COMPLETA_FILES = listOf(
            "SCHEDA_COMPLETA_01.mp3",
            "SCHEDA_COMPLETA_02.mp3",
            "SCHEDA_COMPLETA_03.mp3"
        )

        private val FREQUENZE_OSCURE_FILES = listOf(
            "FREQUENZE_01.mp3",
            "FREQUENZE_02.mp3",
            "FREQUENZE_03.mp3"
        )

        private val IMPOSTAZIONI_FILES = listOf(
            "IMPOSTAZIONI_01.mp3",
            "IMPOSTAZIONI_02.mp3",
            "IMPOSTAZIONI_03.mp3"
        )

        private val ABOUT_FILES = listOf(
            "ABOUT_01.mp3",
            "ABOUT_02.mp3",
            "ABOUT_03.mp3"
        )
    }
}
