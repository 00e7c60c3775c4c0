/*
 * Hosts the app's only activity and its Compose screens. MainActivity turns on edge-to-edge
 * drawing and sets SyvaRioPictureShowTVApp as its content. That composable remembers the drawer,
 * the current and previous section, the selected film, the cookie-banner flag, the schedule and
 * both audio managers, and hands them to the drawer and MainScaffold. SyvaRioScreen draws one
 * section by matching its screen string against fixed labels that mirror the menu list. The
 * schedule starts as an empty placeholder and is replaced by a single load. The helpers after it
 * keep the favorite and audio Compose state in step with the managers that store those values.
 */
@file:JvmName("MainActivityContent")

package com.syvario.pictureshowtv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import android.content.Context
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.syvario.pictureshowtv.audio.AudioManager
import com.syvario.pictureshowtv.audio.MenuAudioManager
import com.syvario.pictureshowtv.data.model.MottoDellaNotte
import com.syvario.pictureshowtv.data.model.PalinsestoData
import com.syvario.pictureshowtv.data.model.PalinsestoStatus
import com.syvario.pictureshowtv.data.model.Programmazione
import com.syvario.pictureshowtv.data.preferences.PreferitiManager
import com.syvario.pictureshowtv.data.repository.PalinsestoRepository
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import androidx.compose.runtime.MutableState

/**
 * Calls enableEdgeToEdge before setContent, so the Compose content is laid out behind the system
 * bars from its first frame.
 */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        setContent {
            SyvaRioPictureShowTVApp()
        }
    }
}

/**
 * Name of the private preferences file, and the key in it, that record whether a cookie choice was
 * made; they are read once when the app composable is first composed.
 */
private const val COOKIE_PREFS = "zio_tibia_cookie_preferences"
private const val KEY_COOKIE_CHOICE_MADE = "cookie_choice_made"

@OptIn(ExperimentalMaterial3Api::class, ExperimentalAnimationApi::class)
@Composable
fun SyvaRioPictureShowTVApp() {
    // One state object shared by DrawerContent and MainScaffold, so both act on the same drawer;
    // opening and closing it suspends, hence the coroutine scope below.
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    // Tied to this composable and passed down so click handlers, which cannot suspend, can launch
    // suspend work; its jobs are cancelled when the app leaves composition.
    val scope = rememberCoroutineScope()
    // Section key: the string must equal one of the labels in menuItems and one branch label in
    // SyvaRioScreen; a string that matches no branch draws an empty column.
    val currentScreen = remember { mutableStateOf("📺 Home") }
    val previousScreen = remember { mutableStateOf("📺 Home") }
    // Null until a film card is chosen; while it is null, the Scheda completa section shows a
    // prompt instead of details.
    val selectedProgrammazione = remember { mutableStateOf<Programmazione?>(null) }
    val context = LocalContext.current
    // Looked up once and remembered, then passed to MainScaffold together with the banner flag.
    val cookiePreferences = remember {
        context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE)
    }
    // The banner is shown until the user has made a cookie choice
    val showCookieBanner = remember {
        // A missing key reads as false, so on a fresh install the flag starts true and the banner
        // shows; the stored value is read only on first composition.
        mutableStateOf(!cookiePreferences.getBoolean(KEY_COOKIE_CHOICE_MADE, false))
    }
    val audioManager = remember { AudioManager(context) }
    val menuAudioManager = remember { MenuAudioManager(context) }

    // Keyed on Unit, so the block runs once when the app enters composition and the result it
    // returns is disposed when the app leaves; the effect scope is passed as this to build that
    // result.
    DisposableEffect(Unit) {
        MainActivityKt.ambientAudioEffect(audioManager, this)
    }

    // Same lifecycle for the menu player, kept in a separate effect so each manager has its own
    // dispose result.
    DisposableEffect(Unit) {
        MainActivityKt.menuAudioEffect(menuAudioManager, this)
    }

    // Created once with the composable's context; the repository is used only by the load below,
    // and the favorites manager is passed down to the screens.
    val palinsestoRepository = remember { PalinsestoRepository(context) }
    val preferitiManager = remember { PreferitiManager(context) }

    // Empty schedule shown until the real one has been loaded
    val palinsestoData = remember {
        // Typed nullable but seeded with a complete object. Until the load finishes, the empty
        // lists make every section show zero films and no cards, and the zero timestamp makes Home
        // show the not-updated status with --:--.
        mutableStateOf<PalinsestoData?>(
            PalinsestoData(
                generatedAt = "",
                ultimaModifica = "",
                ultimaModificaTimestamp = 0L,
                palinsestoStatus = PalinsestoStatus(
                    updated = false,
                    badge = "",
                    nightTitle = "",
                    ultimaModifica = "",
                    ultimaModificaTimestamp = 0L,
                    date = ""
                ),
                mottoDellaNotte = MottoDellaNotte(
                    id = "",
                    text = "",
                    film = "",
                    category = "",
                    enabled = false
                ),
                oggi = emptyList(),
                domani = emptyList()
            )
        )
    }
    // Runs once on first composition; whatever loadPalinsestoRemoteOrLocal returns replaces the
    // placeholder in one assignment, which recomposes every reader. If the app leaves composition
    // first, the coroutine is cancelled and nothing is stored.
    LaunchedEffect(Unit) {
        palinsestoData.value = palinsestoRepository.loadPalinsestoRemoteOrLocal()
    }

    // The labels double as section keys: renaming one needs the matching branch in SyvaRioScreen
    // renamed too, or that item opens an empty section.
    val menuItems = listOf(
        "📺 Home", "👁️ Segnale Oscuro", "🌕 Motto della Notte", "🎬 Film della serata",
        "📡 Palinsesto", "🎞️ Scheda completa", "⭐ Preferiti", "🌐 Frequenze Oscure",
        "⚙️ Impostazioni", "ℹ️ About"
    )

    // The drawer shows DrawerContent with the menu, the menu audio manager and the current
    // section, while the body is MainScaffold; both get the same drawerState and scope.
    ModalNavigationDrawer(
        drawerContent = {
            MainActivityKt.DrawerContent(menuItems, menuAudioManager, scope, drawerState, currentScreen)
        },
        drawerState = drawerState
    ) {
        // The mutable holders themselves are passed, not their values, so the scaffold can both
        // read and replace the section, selection, schedule and banner state.
        MainScaffold(drawerState, scope, currentScreen,
            selectedProgrammazione, previousScreen, palinsestoData, showCookieBanner, cookiePreferences,
            audioManager, menuAudioManager, preferitiManager)
    }
}

// Lays out the content of the selected section in a scrolling column.
@Composable
fun SyvaRioScreen(
    screen: String,
    palinsestoData: PalinsestoData,
    preferitiManager: PreferitiManager,
    selectedProgrammazione: Programmazione?,
    audioManager: AudioManager,
    menuAudioManager: MenuAudioManager,
    onProgrammazioneSelected: (Programmazione) -> Unit,
    modifier: Modifier = Modifier
) {
    // Used only by the two link handlers in the Frequenze Oscure section to start a view intent.
    val context = LocalContext.current
    // Feeds the same-day check on Home; it is remembered so the refresh loop below can update it
    // across recompositions.
    val currentTime = remember { mutableStateOf(System.currentTimeMillis()) }

    // Refreshes the current time every minute while the screen is shown
    LaunchedEffect(screen) {
        // Keyed on screen, so changing section restarts the loop and refreshes the time at once.
        // The loop never exits by itself and stops only when cancelled by a key change or by
        // leaving composition. With the 60000 ms delay, Home notices a change of day within about
        // a minute.
        while (true) {
            currentTime.value = System.currentTimeMillis()
            delay(60000)
        }
    }

    // One column serves every section; long sections scroll, and because padding comes after
    // verticalScroll, the 16 dp padding sits inside the scrolling area.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // No else branch: a screen string that matches none of the labels below renders nothing
        // inside the column.
        when (screen) {
            "\uD83D\uDCFA Home" -> {
                Text(text = "💀 ZIO TIBIA PICTURE SHOW TV")

                Image(
                    painter = painterResource(R.drawable.logo_master),
                    contentDescription = "Logo Zio Tibia Picture Show TV",
                    modifier = Modifier
                        .fillMaxWidth(0.72f)
                        .widthIn(max = 320.dp)
                        .padding(16.dp)
                )

                Text(
                    text = "🌑 Le Frequenze Oscure dell'Horror della Sera",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )

                Text(
                    text = "🎬 FILM DELLA SERATA",
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 32.dp, bottom = 8.dp)
                )

                // Counts only today's list; tomorrow's count appears in the Palinsesto section.
                Text(
                    text = "📡 ${palinsestoData.oggi.size} film nel palinsesto",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )

                val palinsestoStatus = palinsestoData.palinsestoStatus
                // Both calendars use the default time zone, so the same-day test below compares
                // local dates.
                val nowCalendar = Calendar.getInstance().apply {
                    timeInMillis = currentTime.value
                }
                val updatedCalendar = Calendar.getInstance().apply {
                    timeInMillis = palinsestoStatus.ultimaModificaTimestamp
                }

                // True only for a positive timestamp on the same local year and day of year as
                // now. Example: a change at 23:50 checked at 00:05 the next day gives different
                // days, so the result is false. The year test stops a date exactly one year old
                // from matching.
                val isAggiornatoOggi =
                    palinsestoStatus.ultimaModificaTimestamp > 0 &&
                        nowCalendar.get(Calendar.YEAR) == updatedCalendar.get(Calendar.YEAR) &&
                        nowCalendar.get(Calendar.DAY_OF_YEAR) == updatedCalendar.get(Calendar.DAY_OF_YEAR)

                // Green needs both the status flag and a same-day timestamp, so updated=true with
                // yesterday's timestamp still shows red.
                val aggiornato = palinsestoStatus.updated && isAggiornatoOggi

                // The timestamp is read as epoch milliseconds and shown as local 24-hour time;
                // zero or negative shows --:--, as it does with the placeholder.
                val orarioUltimaModifica = if (palinsestoStatus.ultimaModificaTimestamp > 0) {
                    SimpleDateFormat("HH:mm", Locale.getDefault())
                        .format(Date(palinsestoStatus.ultimaModificaTimestamp))
                } else {
                    "--:--"
                }

                val statoPalinsesto = if (aggiornato) {
                    "🟢 PALINSESTO AGGIORNATO"
                } else {
                    "🔴 PALINSESTO NON AGGIORNATO"
                }

                Text(
                    text = statoPalinsesto,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp)
                )

                Text(
                    text = "Ultima modifica: $orarioUltimaModifica",
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 6.dp)
                )
            }

            "\uD83C\uDFAC Film della serata" -> {
                Text(text = "🎬 FILM DELLA SERATA")

                Text(
                    text = "Film disponibili: ${palinsestoData.oggi.size}",
                    modifier = Modifier.padding(top = 16.dp, bottom = 16.dp)
                )

                // One clickable card per film of today. A click hands the caller's callback and
                // the film to programmazioneCardClick, and programmazioneCardContent draws the
                // card body in the card's column scope.
                palinsestoData.oggi.forEach { programmazione ->
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 12.dp)
                            .clickable {
                                programmazioneCardClick(onProgrammazioneSelected, programmazione)
                            }
                    ) {
                        programmazioneCardContent(programmazione, this)
                    }
                }
            }

            "\uD83D\uDC41\uFE0F Segnale Oscuro" -> {
                // Static section: it reads no data and always shows the green active signal.
                Text(
                    text = "👁️ SEGNALE OSCURO",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )

                Text(
                    text = "🟢",
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 24.dp, bottom = 8.dp)
                )

                Text(
                    text = "SEGNALE ATTIVO",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )

                Text(
                    text = "Le Frequenze Oscure stanno trasmettendo...",
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp)
                )
            }

            "\uD83C\uDF15 Motto della Notte" -> {
                Text(text = "🌕 MOTTO DELLA NOTTE")

                // Shown as is, whatever the motto's enabled flag; with the placeholder, both the
                // text and the film are empty.
                Text(
                    text = palinsestoData.mottoDellaNotte.text,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 24.dp)
                )

                Text(
                    text = "🎬 ${palinsestoData.mottoDellaNotte.film}",
                    modifier = Modifier.padding(top = 16.dp)
                )
            }

            "\uD83D\uDCE1 Palinsesto" -> {
                Text(text = "📡 PALINSESTO")

                // The badge and date come straight from the status, so they are blank until the
                // schedule has loaded.
                Text(
                    text = palinsestoData.palinsestoStatus.badge,
                    modifier = Modifier.padding(top = 24.dp, bottom = 8.dp)
                )

                Text(text = palinsestoData.palinsestoStatus.date)

                Text(
                    text = "🎬 Oggi: ${palinsestoData.oggi.size} film",
                    modifier = Modifier.padding(top = 24.dp)
                )

                Text(
                    text = "🌙 Domani: ${palinsestoData.domani.size} film",
                    modifier = Modifier.padding(top = 8.dp)
                )
            }

            "\u2B50 Preferiti" -> {
                Text(text = "⭐ PREFERITI")

                // Read from the manager on every recomposition of this section, so changes made
                // elsewhere appear the next time it recomposes.
                val preferitiIds = preferitiManager.getPreferiti()

                // Only today's films are matched by filmId, so a favorite that is not on today's
                // schedule is not listed here.
                val filmPreferiti = palinsestoData.oggi.filter { programmazione ->
                    preferitiIds.contains(programmazione.filmId)
                }

                // Also reached before the schedule loads, since the placeholder has no films.
                if (filmPreferiti.isEmpty()) {
                    Text(
                        text = "Nessun film preferito.",
                        modifier = Modifier.padding(top = 24.dp)
                    )
                } else {
                    Text(
                        text = "Film preferiti: ${filmPreferiti.size}",
                        modifier = Modifier.padding(top = 16.dp, bottom = 16.dp)
                    )

                    // Same card pattern as the evening list, but through the preferito helpers.
                    filmPreferiti.forEach { programmazione ->
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 12.dp)
                                .clickable {
                                    preferitoCardClick(onProgrammazioneSelected, programmazione)
                                }
                        ) {
                            preferitoCardContent(programmazione, this)
                        }
                    }
                }
            }

            "\u2139\uFE0F About" -> {
                // Static credits; no data or state is read.
                Text(text = "ℹ️ ABOUT")

                Text(
                    text = "📺 ZIO TIBIA PICTURE SHOW TV 📺",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 28.dp)
                )

                Text(
                    text = "BUILD STABLE",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 16.dp)
                )

                Text(
                    text = "💀 Progetto completato con successo",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 24.dp)
                )

                Text(
                    text = "Ideato da",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 28.dp)
                )

                Text(
                    text = "🐶 Fido Bianchi (Master)",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 8.dp)
                )

                Text(
                    text = "Progettato e sviluppato da",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 20.dp)
                )

                Text(
                    text = "🧑‍💻 Marco Neri (Elite)",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 8.dp)
                )

                Text(
                    text = "© 2026 Zio Tibia Picture Show TV",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 28.dp)
                )
            }

            "\uD83C\uDF10 Frequenze Oscure" -> {
                // Static text plus two links. Each link builds an ACTION_VIEW intent from its URI
                // and starts it with the composable's context, inline rather than through the
                // helpers further down.
                Text(text = "🌐 FREQUENZE OSCURE")

                Text(
                    text = "💀 ZIO TIBIA PICTURE SHOW TV",
                    modifier = Modifier.padding(top = 24.dp)
                )

                Text(
                    text = "Questa app nasce dalle oscure frequenze\n" +
                        "del nostro universo horror. 🩸📺",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 16.dp)
                )

                Text(
                    text = "Zio Tibia Picture Show TV è un progetto\n" +
                        "dedicato agli amanti del cinema, della\n" +
                        "televisione e delle atmosfere oscure della notte.",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 16.dp)
                )

                Text(
                    text = "☠\uFE0F L'app appartiene ufficialmente\n" +
                        "all'universo di FREQUENZE OSCURE.",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 16.dp)
                )

                Text(
                    text = "📖 BLOG PRINCIPALE",
                    modifier = Modifier.padding(top = 28.dp)
                )

                Text(
                    text = "🔗 👉 Blog - Frequenze Oscure",
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .clickable {
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://blog.example/")
                            )

                            context.startActivity(intent)
                        }
                )

                Text(
                    text = "🌐 SITO / BLOG",
                    modifier = Modifier.padding(top = 28.dp)
                )

                Text(
                    text = "🔗 👉 Frequenze Oscure",
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .clickable {
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://site.example/")
                            )

                            context.startActivity(intent)
                        }
                )

                Text(
                    text = "🩸 FILM • HORROR • THRILLER • GIALLO",
                    modifier = Modifier.padding(top = 28.dp)
                )

                Text(
                    text = "👽 FANTASCIENZA HORROR • HORROR BEACH MOVIE",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 8.dp)
                )

                Text(
                    text = "📺 CINEMA • TELEVISIONE • ZIO TIBIA TRASMESSO DA",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 8.dp)
                )

                Text(
                    text = "☠\uFE0F LE FREQUENZE OSCURE DELLA NOTTE",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 8.dp)
                )

                Text(
                    text = "💀 Grazie per essere entrato\n" +
                        "nelle nostre Frequenze Oscure. 🌑",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 28.dp)
                )

                Text(
                    text = "📡 Sintonizzati...\n" +
                        "la notte è appena cominciata.",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 16.dp)
                )
            }

            "\uD83C\uDF9E\uFE0F Scheda completa" -> {
                // Without a selected film only a prompt is shown, so every line in the else branch
                // can treat the selection as non-null.
                if (selectedProgrammazione == null) {
                    Text(text = "🎞️ SCHEDA COMPLETA")

                    Text(
                        text = "Seleziona prima un film dalla serata.",
                        modifier = Modifier.padding(top = 24.dp)
                    )
                } else {
                    // Keyed on filmId: choosing another film reads its favorite status from the
                    // manager again, while recompositions for the same film keep the local value
                    // that toggleFavorite updates.
                    val isPreferito = remember(selectedProgrammazione.filmId) {
                        mutableStateOf(preferitiManager.isPreferito(selectedProgrammazione.filmId))
                    }

                    Text(text = "🎞️ SCHEDA COMPLETA")

                    // The poster image is skipped for a blank URL; otherwise Coil loads it from
                    // the string and fits it within at most 320 dp wide and 320 dp tall.
                    if (selectedProgrammazione.poster.isNotBlank()) {
                        AsyncImage(
                            model = selectedProgrammazione.poster,
                            contentDescription = "Locandina di ${selectedProgrammazione.film}",
                            contentScale = ContentScale.Fit,
                            modifier = Modifier
                                .fillMaxWidth()
                                .widthIn(max = 320.dp)
                                .height(320.dp)
                                .padding(top = 20.dp)
                        )
                    }

                    Text(
                        text = "🎬 ${selectedProgrammazione.film}",
                        modifier = Modifier.padding(top = 24.dp)
                    )

                    // The label follows the local state, so it flips as soon as toggleFavorite
                    // stores the manager's answer.
                    Text(
                        text = if (isPreferitoValue(isPreferito)) {
                            "❤️ Rimuovi dai preferiti"
                        } else {
                            "⭐ Aggiungi ai preferiti"
                        },
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .clickable {
                                toggleFavorite(preferitiManager, selectedProgrammazione, isPreferito)
                            }
                    )

                    Text(
                        text = "Titolo originale: ${selectedProgrammazione.originalTitle}",
                        modifier = Modifier.padding(top = 16.dp)
                    )

                    Text(
                        text = "📅 ${selectedProgrammazione.date}",
                        modifier = Modifier.padding(top = 16.dp)
                    )

                    Text(
                        text = "🕐 ${selectedProgrammazione.time}",
                        modifier = Modifier.padding(top = 6.dp)
                    )

                    Text(
                        text = "📺 ${selectedProgrammazione.channelName} (LCN ${selectedProgrammazione.channelLcn})",
                        modifier = Modifier.padding(top = 6.dp)
                    )

                    Text(
                        text = "🎬 Anno: ${selectedProgrammazione.year}",
                        modifier = Modifier.padding(top = 16.dp)
                    )

                    Text(
                        text = "🎥 Regia: ${selectedProgrammazione.director}",
                        modifier = Modifier.padding(top = 6.dp)
                    )

                    Text(
                        text = "${selectedProgrammazione.genreEmoji} Genere: ${selectedProgrammazione.genre}",
                        modifier = Modifier.padding(top = 6.dp)
                    )

                    Text(
                        text = "${selectedProgrammazione.subgenreEmoji} Sottogenere: ${selectedProgrammazione.subgenre}",
                        modifier = Modifier.padding(top = 6.dp)
                    )

                    Text(
                        text = "⏱️ Durata: ${selectedProgrammazione.duration} minuti",
                        modifier = Modifier.padding(top = 6.dp)
                    )

                    Text(
                        text = "📖 TRAMA",
                        modifier = Modifier.padding(top = 24.dp)
                    )

                    Text(
                        text = selectedProgrammazione.plot,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(top = 8.dp)
                    )

                    Text(
                        text = "📝 NOTE",
                        modifier = Modifier.padding(top = 24.dp)
                    )

                    // Blank or whitespace-only notes fall back to a fixed message.
                    Text(
                        text = selectedProgrammazione.notes.ifBlank { "Nessuna nota disponibile." },
                        modifier = Modifier.padding(top = 8.dp)
                    )
                }
            }

            "\u2699\uFE0F Impostazioni" -> {
                // Both holders are seeded from the stored values when the section is shown and are
                // keyed on screen, so returning to this section reads the manager again.
                val audioAttivo = remember(screen) {
                    mutableStateOf(audioManager.isAudioEnabled)
                }

                val sliderVolume = remember(screen) {
                    mutableStateOf(audioManager.volume)
                }

                Text(text = "⚙️ IMPOSTAZIONI")

                Text(
                    text = "🎵 IMPOSTAZIONI AUDIO",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 28.dp)
                )

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 24.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = if (readAudioEnabled(audioAttivo)) "🔊 Audio: ON" else "🔇 Audio: OFF"
                    )

                    // Both managers read the one stored flag, so the menu audio follows the switch.
                    Switch(
                        checked = readAudioEnabled(audioAttivo),
                        onCheckedChange = { active ->
                            onAudioEnabledChange(audioManager, menuAudioManager, audioAttivo, active)
                        }
                    )
                }

                // Shown as a whole percent, truncated: 0.25 gives 25% and 0.337 gives 33%.
                Text(
                    text = "🔉 Volume: ${(readAudioVolume(sliderVolume) * 100).toInt()}%",
                    modifier = Modifier.padding(top = 24.dp)
                )

                // The 0..1 range matches the clamp in AudioManager.setVolume; every drag step
                // calls the change handler, and AudioManager stores each value in its preferences.
                Slider(
                    value = readAudioVolume(sliderVolume),
                    onValueChange = { volume ->
                        onAudioVolumeChange(audioManager, menuAudioManager, sliderVolume, volume)
                    },
                    valueRange = 0f..1f,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                )

                Text(
                    text = "🔄 Ripristina audio",
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .padding(top = 20.dp)
                        .clickable {
                            // Both managers are reset, then the switch and slider show the
                            // restored values without leaving the section.
                            resetAudio(audioManager, menuAudioManager, audioAttivo, sliderVolume)
                        }
                )

                // AudioManager stores the flag and the volume on every change, so there is no
                // separate save step.
                Text(
                    text = "💀 Le impostazioni vengono salvate automaticamente.",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 20.dp)
                )
            }
        }
    }
}

/**
 * Aggiorna lo stato Compose del flag preferito.
 */
private fun setIsPreferitoState(isPreferito: MutableState<Boolean>, value: Boolean) {
    // Writing the state recomposes whatever read it, here the favorite label in the film sheet.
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
    // The Boolean returned by togglePreferito becomes the new state, so the label shows what the
    // manager reports rather than a local negation.
    setIsPreferitoState(isPreferito, preferitiManager.togglePreferito(programma.filmId))
}

/**
 * External link actions
 */

/**
 * Apre il blog nel browser esterno.
 */
internal fun openFrequenzeOscureBlog(context: Context) {
    // Same ACTION_VIEW launch as the inline blog link in SyvaRioScreen.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.example"))
    context.startActivity(intent)
}

/**
 * Apre il sito nel browser esterno.
 */
internal fun openFrequenzeOscureAltervista(context: Context) {
    // Same ACTION_VIEW launch as the inline site link in SyvaRioScreen.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example"))
    context.startActivity(intent)
}

/**
 * Audio callbacks
 */

private fun readAudioEnabled(audioEnabled: MutableState<Boolean>): Boolean {
    // Reading value during composition subscribes the caller, so both the switch and its label
    // recompose when the state changes.
    return audioEnabled.value
}

/**
 * Sostituisce il flag di abilitazione audio in stato Compose.
 */
private fun setAudioEnabledState(audioEnabled: MutableState<Boolean>, value: Boolean) {
    // Called by the switch handler and by resetAudio.
    audioEnabled.value = value
}

private fun readAudioVolume(audioVolume: MutableState<Float>): Float {
    // Read by both the percent label and the slider, so they always show the same value.
    return audioVolume.value
}

/**
 * Sostituisce il volume in stato Compose.
 */
private fun setAudioVolumeState(audioVolume: MutableState<Float>, value: Float) {
    // Called on each slider step and by resetAudio.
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
    // Compose state changes first, then AudioManager stores the flag and starts or stops the
    // ambient player. Turning audio off also stops the menu player, while turning it on makes no
    // call to the menu manager here.
    setAudioEnabledState(audioEnabled, enabled)
    audioManager.setAudioEnabled(enabled)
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
    // The value is not clamped here: AudioManager clamps before storing, and the slider already
    // limits it to 0..1. The menu manager receives the same value.
    setAudioVolumeState(audioVolume, value)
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
    // The managers are reset first, then the state is read back from AudioManager, which returns
    // the defaults just written: enabled true and volume 0.25. The switch then shows ON and the
    // slider 25%.
    audioManager.reset()
    menuAudioManager.reset()
    setAudioEnabledState(audioEnabled, audioManager.isAudioEnabled)
    setAudioVolumeState(audioVolume, audioManager.volume)
}
