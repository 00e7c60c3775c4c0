/*
 * Drives the whole app under Robolectric. Each test builds a Phone, which launches MainActivity
 * and waits until Home has loaded the schedule, then taps visible texts. The tests check the texts
 * the Compose screen shows, the shared preferences the app writes and the MediaPlayers it creates.
 * The private helpers wrap Phone: open goes through the drawer, assertShows checks exact texts and
 * assertCue checks the newest player. Expected strings are the bundled schedule's and the screens'
 * literal texts, so a wording change in the app must be repeated here.
 */
package com.syvario.pictureshowtv

import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.syvario.pictureshowtv.data.preferences.PreferitiManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer.State

/** The jobs of the app, each started from MainActivity and driven through its screen. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val menu = listOf(
        "📺 Home", "👁️ Segnale Oscuro", "🌕 Motto della Notte", "🎬 Film della serata",
        "📡 Palinsesto", "🎞️ Scheda completa", "⭐ Preferiti", "🌐 Frequenze Oscure",
        "⚙️ Impostazioni", "ℹ️ About"
    )

    /**
     * Each tap settles the screen, so the drawer is open before the second tap looks for the entry
     * whose text equals section.
     */
    private fun Phone.open(section: String) {
        tap("☰")
        tap(section)
    }

    /**
     * Each expected string must equal a whole text of a node, not part of one. Only nodes inside
     * the screen's width count, so labels in the closed drawer never match.
     */
    private fun Phone.assertShows(vararg expected: String) {
        val texts = texts()
        expected.forEach { assertTrue("$it not in $texts", it in texts) }
    }

    /**
     * The cue is the newest player the app created. Its cached file name must be menu_, digits,
     * folderClip and a number from 01 to 03, for example menu_7_HOME_02.mp3 for HOME, and it must
     * be playing.
     */
    private fun Phone.assertCue(folderClip: String) {
        val cue = players.last()
        assertTrue(source(cue), source(cue).matches(Regex("menu_\\d+_${folderClip}_0[1-3]\\.mp3")))
        assertTrue(cue.isPlaying)
    }

    @Test
    fun launchShowsHomeWithTheLogoTodaysFilmsAndTheScheduleStatus() {
        val phone = Phone()
        // Formats the fixed instant with HH:mm in the JVM's default locale and time zone, so the
        // expectation follows the zone the tests run in.
        val lastChange = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(1796144400000))
        phone.assertShows(
            "💀 ZIO TIBIA PICTURE SHOW TV", "📡 3 film nel palinsesto",
            "🔴 PALINSESTO NON AGGIORNATO", "Ultima modifica: $lastChange"
        )
        // single fails unless exactly one visible node carries the logo's description. A width
        // over 100 pixels shows the image was decoded and laid out at a real size.
        val logo = phone.screen.visibleNodes().single {
            it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Logo Zio Tibia Picture Show TV")
        }
        assertTrue(logo.boundsInRoot.width > 100f)
    }

    @Test
    fun cookieChoiceIsStoredAndTheBannerStaysHiddenOnTheNextLaunch() {
        val phone = Phone()
        phone.assertShows("☠️ Preferenze e privacy")
        phone.tap("Rifiuta")
        assertFalse("☠️ Preferenze e privacy" in phone.texts())
        val cookies = phone.activity.getSharedPreferences("zio_tibia_cookie_preferences", Context.MODE_PRIVATE)
        assertTrue(cookies.getBoolean("cookie_choice_made", false))
        // A second Phone launches a new activity over the same preferences within this test, so
        // only the stored flag can keep the banner away.
        assertFalse("☠️ Preferenze e privacy" in Phone().texts())
    }

    @Test
    fun drawerShowsThePickedSectionAndPlaysItsCue() {
        val phone = Phone()
        phone.tap("☰")
        phone.assertShows("💀 ZIO TIBIA", *menu.toTypedArray())
        phone.tap("🌕 Motto della Notte")
        phone.assertShows("🌕 MOTTO DELLA NOTTE", "Chi guarda nel buio, dal buio è guardato.")
        // The drawer header has left the visible texts, so picking an entry closes the drawer by
        // moving it off screen.
        assertFalse("💀 ZIO TIBIA" in phone.texts())
        phone.assertCue("MOTTO")
        phone.tap("☰")
        // Merged semantics put each entry's text and its Selected flag on one node. Exactly one
        // entry, the section being shown, may be selected.
        val selected = phone.screen.visibleNodes(merged = true)
            .filter { it.config.getOrNull(SemanticsProperties.Selected) == true }
        assertEquals(listOf("🌕 Motto della Notte"), selected.flatMap { it.texts() })
    }

    @Test
    fun ambientSoundLoopsFromLaunchAndStopsWhenTheAppCloses() {
        val phone = Phone()
        val ambient = phone.players.first()
        assertEquals("syvario_ambient_001.mp3", phone.source(ambient))
        assertTrue(ambient.isPlaying && ambient.isLooping)
        // END is the shadow's state after release, so pausing, stopping and destroying the
        // activity must release the ambient player.
        phone.controller.pause().stop().destroy()
        assertEquals(State.END, shadowOf(ambient).state)
    }

    @Test
    fun filmCardsOpenTheirSchedaAndTheArrowGoesBack() {
        val phone = Phone()
        phone.open("🎞️ Scheda completa")
        phone.assertShows("Seleziona prima un film dalla serata.")
        phone.tap("←")
        phone.assertShows("📡 3 film nel palinsesto")
        phone.assertCue("HOME")

        phone.open("🎬 Film della serata")
        phone.assertShows(
            "Film disponibili: 3", "🎬 Profondo rosso", "🕐 23:00  •  📺 Frequenze Oscure TV",
            "1975  •  Giallo  •  126 min", "🎥 Dario Argento", "👉 Tocca per aprire la scheda"
        )
        phone.tap("🎬 Profondo rosso")
        phone.assertShows(
            "🎞️ SCHEDA COMPLETA", "🎬 Profondo rosso", "⭐ Aggiungi ai preferiti",
            "Titolo originale: Profondo rosso", "📅 01/12/2026", "🕐 23:00",
            "📺 Frequenze Oscure TV (LCN 66)", "🎬 Anno: 1975", "🎥 Regia: Dario Argento",
            "🔪 Genere: Giallo", "🩸 Sottogenere: Thriller", "⏱️ Durata: 126 minuti",
            "Un pianista testimone di un delitto indaga sull'assassino, che comincia a dargli la caccia.",
            "Nessuna nota disponibile."
        )
        // Back from a scheda returns to the film list it was opened from, not to Home, and plays
        // the film section's cue.
        phone.tap("←")
        phone.assertShows("Film disponibili: 3")
        phone.assertCue("FILM")
    }

    @Test
    fun favouritesAreToggledOnTheSchedaAndListed() {
        val phone = Phone()
        // A separate PreferitiManager reads the stored set, so the assertions check what was
        // saved, not only the screen.
        val preferiti = PreferitiManager(phone.activity)
        phone.open("⭐ Preferiti")
        phone.assertShows("Nessun film preferito.")
        phone.open("🎬 Film della serata")
        phone.tap("🎬 Zombi 2")
        phone.tap("⭐ Aggiungi ai preferiti")
        phone.assertShows("❤️ Rimuovi dai preferiti", "Vietato ai minori di 14 anni.")
        assertEquals(setOf("film-zombi-2"), preferiti.getPreferiti())

        phone.tap("←")
        phone.open("⭐ Preferiti")
        phone.assertShows("Film preferiti: 1", "🎬 Zombi 2", "❤️ Film preferito")
        phone.tap("🎬 Zombi 2")
        phone.tap("❤️ Rimuovi dai preferiti")
        phone.assertShows("⭐ Aggiungi ai preferiti")
        assertEquals(emptySet<String>(), preferiti.getPreferiti())
    }

    @Test
    fun palinsestoAndMottoShowTheSchedule() {
        val phone = Phone()
        phone.open("📡 Palinsesto")
        phone.assertShows("🟢 PALINSESTO DISPONIBILE", "01/12/2026", "🎬 Oggi: 3 film", "🌙 Domani: 1 film")
        phone.open("🌕 Motto della Notte")
        phone.assertShows("Chi guarda nel buio, dal buio è guardato.", "🎬 La maschera del demonio")
    }

    @Test
    fun textSectionsShowTheirTextsAndTheLinksOpenTheBlogAndTheSite() {
        val phone = Phone()
        phone.open("👁️ Segnale Oscuro")
        phone.assertShows("SEGNALE ATTIVO", "Le Frequenze Oscure stanno trasmettendo...")
        phone.open("ℹ️ About")
        phone.assertShows("BUILD STABLE", "🐶 Fido Bianchi (Master)", "© 2026 Zio Tibia Picture Show TV")
        phone.open("🌐 Frequenze Oscure")
        phone.assertShows("📖 BLOG PRINCIPALE", "🩸 FILM • HORROR • THRILLER • GIALLO")
        // nextStartedActivity hands out started intents oldest first and removes each one. Each
        // loop pass therefore reads the intent its own tap started.
        val started = shadowOf(phone.activity)
        for ((link, address) in listOf(
            "🔗 👉 Blog - Frequenze Oscure" to "https://blog.example/",
            "🔗 👉 Frequenze Oscure" to "https://site.example/"
        )) {
            phone.tap(link)
            val intent = started.nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(address, intent.dataString)
        }
    }

    @Test
    fun impostazioniSwitchVolumeAndResetDriveBothPlayers() {
        val phone = Phone()
        val settings = phone.activity.getSharedPreferences("zio_tibia_audio_settings", Context.MODE_PRIVATE)
        phone.open("⚙️ Impostazioni")
        // Taken before the switch is touched: the first player is the ambient loop and the last is
        // the cue played on opening Impostazioni.
        val ambient = phone.players.first()
        val cue = phone.players.last()
        phone.assertShows("🔊 Audio: ON", "🔉 Volume: 25%")
        // The switch is looked up again before each tap because recomposition can replace its
        // node. single fails unless exactly one toggleable node is on screen.
        val switch = { phone.screen.visibleNodes().single { it.config.getOrNull(SemanticsProperties.ToggleableState) != null } }

        phone.tap(switch())
        phone.assertShows("🔇 Audio: OFF")
        assertFalse(settings.getBoolean("audio_enabled", true))
        assertEquals(State.END, shadowOf(ambient).state)
        assertEquals(State.END, shadowOf(cue).state)

        phone.tap(switch())
        phone.assertShows("🔊 Audio: ON")
        val restarted = phone.players.last()
        assertEquals("syvario_ambient_001.mp3", phone.source(restarted))
        assertTrue(restarted.isPlaying)

        val slider = phone.screen.visibleNodes().single { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo) != null }
        // Tapping 80% along the slider sets the volume. The accepted range of 0.7 to 0.9 allows
        // for the thumb's padding moving the value off 0.8.
        phone.tap(slider, fraction = 0.8f)
        val volume = settings.getFloat("audio_volume", 0f)
        assertTrue(volume in 0.7f..0.9f)
        // The label truncates: a stored 0.785 gives 78.5, which shows as 78%.
        phone.assertShows("🔉 Volume: ${(volume * 100).toInt()}%")
        assertEquals(volume, shadowOf(restarted).leftVolume, 0f)

        phone.tap("🔄 Ripristina audio")
        phone.assertShows("🔊 Audio: ON", "🔉 Volume: 25%")
        assertEquals(0.25f, settings.getFloat("audio_volume", 0f), 0f)
    }
}
