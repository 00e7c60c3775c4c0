/*
 * Checks the rules the screens rest on: the bundled schedule as fallback, the colour of Home's
 * status line, which ids can be favourites, the volume range, and re-picking the current section.
 * homeStatus composes SyvaRioScreen on its own, without an activity, so the schedule's flags can
 * be set freely.
 */
package com.syvario.pictureshowtv

import android.content.Context
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Density
import com.syvario.pictureshowtv.audio.AudioManager
import com.syvario.pictureshowtv.audio.MenuAudioManager
import com.syvario.pictureshowtv.data.preferences.PreferitiManager
import com.syvario.pictureshowtv.data.repository.PalinsestoRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules and branches the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun anUnreachableRemoteScheduleFallsBackToTheBundledOne() {
        val repository = PalinsestoRepository(context)
        // The test relies on the remote schedule being unreachable, so the result must equal the
        // bundled one, with today's films in its order.
        val loaded = runBlocking { repository.loadPalinsestoRemoteOrLocal() }
        assertEquals(repository.loadPalinsesto(), loaded)
        assertEquals(listOf("La maschera del demonio", "Profondo rosso", "Zombi 2"), loaded.oggi.map { it.film })
    }

    private fun homeStatus(updated: Boolean, timestamp: Long): List<String> {
        val bundled = PalinsestoRepository(context).loadPalinsesto()
        // Only the updated flag and the last-change timestamp differ from the bundled data.
        val data = bundled.copy(
            palinsestoStatus = bundled.palinsestoStatus.copy(updated = updated, ultimaModificaTimestamp = timestamp)
        )
        val scene = ImageComposeScene(1080, 2340, Density(2.75f)) {
            CompositionLocalProvider(LocalContext provides context) {
                SyvaRioScreen(
                    "📺 Home", data, PreferitiManager(context), null,
                    AudioManager(context), MenuAudioManager(context), {}
                )
            }
        }
        scene.render()
        // The lines come back in screen order, so index 0 is the status line. Closing the scene
        // disposes the composition.
        return scene.texts().filter { "PALINSESTO" in it || "Ultima modifica" in it }.also { scene.close() }
    }

    @Test
    fun homeIsGreenOnlyWhenTheDataSaysUpdatedAndItsTimestampIsToday() {
        val now = System.currentTimeMillis()
        assertEquals("🟢 PALINSESTO AGGIORNATO", homeStatus(true, now)[0])
        assertEquals("🔴 PALINSESTO NON AGGIORNATO", homeStatus(false, now)[0])
        // 366 days back is 31,622,400,000 ms and is never today, so updated data with an old stamp
        // still shows red.
        assertEquals("🔴 PALINSESTO NON AGGIORNATO", homeStatus(true, now - 366L * 24 * 3600 * 1000)[0])
        // A zero timestamp counts as no time at all.
        assertEquals(listOf("🔴 PALINSESTO NON AGGIORNATO", "Ultima modifica: --:--"), homeStatus(true, 0L))
    }

    @Test
    fun blankFilmIdsAreNeverFavourites() {
        val preferiti = PreferitiManager(context)
        // A whitespace-only id is refused and nothing is stored. For a real id the return value is
        // the new state: true after adding, false after removing.
        assertFalse(preferiti.togglePreferito(" "))
        assertFalse(preferiti.isPreferito(" "))
        assertTrue(preferiti.getPreferiti().isEmpty())
        assertTrue(preferiti.togglePreferito("film-suspiria"))
        assertFalse(preferiti.togglePreferito("film-suspiria"))
    }

    @Test
    fun volumeIsClampedToZeroToOne() {
        val stored = context.getSharedPreferences("zio_tibia_audio_settings", Context.MODE_PRIVATE)
        // Both managers write the same key. Each getFloat default is the opposite bound, so a
        // missing write fails.
        AudioManager(context).setVolume(1.5f)
        assertEquals(1f, stored.getFloat("audio_volume", 0f), 0f)
        MenuAudioManager(context).setVolume(-0.2f)
        assertEquals(0f, stored.getFloat("audio_volume", 1f), 0f)
    }

    @Test
    fun pickingTheSectionAlreadyShownPlaysNoNewCue() {
        val phone = Phone()
        // Picking Home while Home is shown must create no player, though the drawer still closes.
        val players = phone.players.size
        phone.tap("☰")
        phone.tap("📺 Home")
        assertEquals(players, phone.players.size)
        assertFalse("💀 ZIO TIBIA" in phone.texts())
    }
}
