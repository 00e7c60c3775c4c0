/*
 * Loads a TV schedule either by downloading JSON over HTTP or by reading a copy bundled in the app
 * assets, and turns it into a PalinsestoData model. The suspend entry point runs the download and
 * parse on the IO dispatcher and switches to the asset copy when either step throws. The asset
 * path can also be called directly, and it blocks the calling thread. Parsing uses org.json opt
 * accessors, so missing keys become empty strings, zero or false, and absent nested objects become
 * default-filled models. Only text that is not a JSON object makes parsing fail.
 */
package com.syvario.pictureshowtv.data.repository

import android.content.Context
import com.syvario.pictureshowtv.data.model.MottoDellaNotte
import com.syvario.pictureshowtv.data.model.PalinsestoData
import com.syvario.pictureshowtv.data.model.PalinsestoStatus
import com.syvario.pictureshowtv.data.model.Programmazione
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class PalinsestoRepository(private val context: Context) {

    /**
     * Reads the whole asset as UTF-8 text, and use closes the stream even if reading throws.
     */
    fun loadPalinsestoJson(): String {
        return context.assets.open("palinsesto_backup.json").bufferedReader().use { it.readText() }
    }

    /**
     * Nothing here catches errors, so a missing or malformed asset throws to the caller.
     */
    fun loadPalinsesto(): PalinsestoData {
        val text = loadPalinsestoJson()
        return parsePalinsestoJson(text)
    }

    // Falls back to the bundled asset when the remote download or parsing fails.
    suspend fun loadPalinsestoRemoteOrLocal(): PalinsestoData {
        return withContext(Dispatchers.IO) {
            try {
                val text = downloadRemotePalinsesto()
                parsePalinsestoJson(text)
            } catch (_: Exception) {
                // If the bundled asset also fails, that exception is not caught and escapes this
                // suspend function.
                loadPalinsesto()
            }
        }
    }

    /**
     * Any failure throws, including timeouts, a non-2xx status or an I/O error, so the caller can
     * fall back.
     */
    private fun downloadRemotePalinsesto(): String {
        val url = URL(REMOTE_PALINSESTO_URL)
        val connection = url.openConnection() as HttpURLConnection

        try {
            connection.requestMethod = "GET"
            connection.connectTimeout = CONNECT_TIMEOUT
            connection.readTimeout = READ_TIMEOUT
            // Turning off caching means each call asks the server for a fresh copy.
            connection.useCaches = false
            connection.setRequestProperty("Accept", "application/json")

            connection.connect()

            val code = connection.responseCode

            // For example, a 304 or a 404 is treated as a failure here, not read as a body.
            if (code !in 200..299) {
                throw IllegalStateException("HTTP error: $code")
            }

            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // This runs after the body has been fully read, and also on every error path.
            connection.disconnect()
        }
    }

    /**
     * With input like {"oggi":[]}, the strings come back empty, the timestamp is 0, domani is an
     * empty list and status and motto hold defaults.
     */
    private fun parsePalinsestoJson(text: String): PalinsestoData {
        val root = JSONObject(text)
        return PalinsestoData(
            generatedAt = root.optString("generatedAt"),
            ultimaModifica = root.optString("ultimaModifica"),
            ultimaModificaTimestamp = root.optLong("ultimaModificaTimestamp"),
            palinsestoStatus = parsePalinsestoStatus(root.optJSONObject("palinsestoStatus")),
            mottoDellaNotte = parseMottoDellaNotte(root.optJSONObject("mottoDellaNotte")),
            oggi = parseProgrammazioni(root.optJSONArray("oggi")),
            domani = parseProgrammazioni(root.optJSONArray("domani"))
        )
    }

    private fun parsePalinsestoStatus(obj: JSONObject?): PalinsestoStatus {
        // This default matches what the opt calls below return for an empty object.
        if (obj == null) return PalinsestoStatus(false, "", "", "", 0L, "")
        return PalinsestoStatus(
            updated = obj.optBoolean("updated", false),
            badge = obj.optString("badge"),
            nightTitle = obj.optString("nightTitle"),
            ultimaModifica = obj.optString("ultimaModifica"),
            ultimaModificaTimestamp = obj.optLong("ultimaModificaTimestamp"),
            date = obj.optString("date")
        )
    }

    private fun parseMottoDellaNotte(obj: JSONObject?): MottoDellaNotte {
        if (obj == null) return MottoDellaNotte("", "", "", "", false)
        return MottoDellaNotte(
            id = obj.optString("id"),
            text = obj.optString("text"),
            film = obj.optString("film"),
            category = obj.optString("category"),
            enabled = obj.optBoolean("enabled", false)
        )
    }

    private fun parseProgrammazioni(array: JSONArray?): List<Programmazione> {
        if (array == null) return emptyList()

        val result = mutableListOf<Programmazione>()

        for (i in 0 until array.length()) {
            // Elements that are not objects, such as null or numbers, are skipped, so the list can
            // be shorter than the array.
            val obj = array.optJSONObject(i) ?: continue

            // optInt gives 0 for missing or non-numeric values, while a numeric string such as
            // "120" becomes 120.
            result.add(
                Programmazione(
                    id = obj.optString("id"),
                    filmId = obj.optString("filmId"),
                    date = obj.optString("date"),
                    time = obj.optString("time"),
                    channel = obj.optString("channel"),
                    channelName = obj.optString("channelName"),
                    channelLcn = obj.optInt("channelLcn"),
                    film = obj.optString("film"),
                    originalTitle = obj.optString("originalTitle"),
                    year = obj.optInt("year"),
                    director = obj.optString("director"),
                    genre = obj.optString("genre"),
                    genreEmoji = obj.optString("genreEmoji"),
                    subgenre = obj.optString("subgenre"),
                    subgenreEmoji = obj.optString("subgenreEmoji"),
                    poster = obj.optString("poster"),
                    duration = obj.optInt("duration"),
                    plot = obj.optString("plot"),
                    notes = obj.optString("notes")
                )
            )
        }

        return result
    }

    companion object {
        private const val REMOTE_PALINSESTO_URL =
            "https://files.example/schedule/JSON/palinsesto.json"

        /**
         * Both timeouts are in milliseconds, so each one is ten seconds.
         */
        private const val CONNECT_TIMEOUT = 10000
        private const val READ_TIMEOUT = 10000
    }
}
