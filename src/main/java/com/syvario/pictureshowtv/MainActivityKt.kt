/*
 * Builds the app's main Compose shell: a navigation drawer, a top bar scaffold, a cookie consent
 * banner and the cards for programme listings and favourites. Screens are identified by label
 * strings held in a shared MutableState. Drawer clicks, the top bar's back button and card
 * selection all write that state, and drawer clicks and the back button pick a menu audio clip by
 * comparing the new label with the old one. When a programme is opened, the screen being left is
 * saved in previousScreen first, so the back button can restore it. The audio helpers pair a start
 * action with a DisposableEffectResult that stops playback when the effect leaves composition.
 */
package com.syvario.pictureshowtv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.syvario.pictureshowtv.audio.AudioManager
import com.syvario.pictureshowtv.audio.MenuAudioManager
import com.syvario.pictureshowtv.data.model.PalinsestoData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import com.syvario.pictureshowtv.data.model.Programmazione
import com.syvario.pictureshowtv.data.preferences.PreferitiManager
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.ui.text.style.TextAlign
import androidx.core.content.edit
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage

/**
 * Groups the drawer composable, the audio effect helpers and small accessors over the shared
 * MutableState values.
 */
object MainActivityKt {
    /**
     * Funzione di supporto per l'effetto collaterale di cleanup dell'audio ambientale.
     * 
     * @param audioManager Il gestore audio globale dell'applicazione.
     * @return Un `onDispose` che ferma l'audio ambientale.
    */
    private fun ambientOnDispose(audioManager: AudioManager): DisposableEffectResult = object : DisposableEffectResult {
        override fun dispose() {
            audioManager.stopAll()
        }
    }

    /**
     * Funzione di supporto per l'effetto collaterale di cleanup dell'audio del menu.
     * 
     * @param menuAudioManager Il gestore audio del menu.
     * @return Un `onDispose` che invoca [MenuAudioManager.stop].
    */
    private fun menuAudioOnDispose(menuAudioManager: MenuAudioManager): DisposableEffectResult = object : DisposableEffectResult {
        override fun dispose() {
            menuAudioManager.stop()
        }
    }

    /**
     * Reading .value through this helper inside a composable still registers the read, so the
     * caller recomposes when the screen changes.
     */
    private fun currentScreenValue(currentScreen: MutableState<String>): String = currentScreen.value

    private fun setCurrentScreenValue(currentScreen: MutableState<String>, screen: String) { currentScreen.value = screen }

    private fun setShowCookieBannerValue(showCookieBanner: MutableState<Boolean>, shown: Boolean) { showCookieBanner.value = shown }

    /**
     * Meant as the body of a DisposableEffect. Ambient audio starts as soon as the effect enters
     * composition. The returned result calls stopAll when the effect leaves composition or its
     * keys change, so every sound stops, not only the ambient track.
     */
    internal fun ambientAudioEffect(audioManager: AudioManager, effectScope: DisposableEffectScope): DisposableEffectResult {
        audioManager.startAmbient()
        return ambientOnDispose(audioManager)
    }

    /**
     * Starts nothing on entry. It only arranges for the menu clip to stop when the effect is
     * disposed, so a clip started by a drawer click does not outlive the composable that hosts it.
     */
    internal fun menuAudioEffect(menuAudioManager: MenuAudioManager, effectScope: DisposableEffectScope): DisposableEffectResult = menuAudioOnDispose(menuAudioManager)

    private fun palinsestoDataValue(palinsestoData: MutableState<PalinsestoData?>): PalinsestoData? = palinsestoData.value

    private fun setPalinsestoDataValue(palinsestoData: MutableState<PalinsestoData?>, data: PalinsestoData) { palinsestoData.value = data }

    /**
     * Draws one NavigationDrawerItem per label in menuItems, in list order, below a fixed header.
     * An item is marked selected when its label equals the current screen. That check reruns
     * whenever currentScreen changes, because the read happens during composition.
     */
    @Composable
    internal fun DrawerContent(menuItems: List<String>, menuAudioManager: MenuAudioManager, scope: CoroutineScope, drawerState: DrawerState, currentScreen: MutableState<String>) {
        ModalDrawerSheet {
            // verticalScroll lets the menu scroll when it is taller than the drawer sheet.
            Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                Text(text = "\uD83D\uDC80 ZIO TIBIA", modifier = Modifier.padding(vertical = 24.dp))
                for (item in menuItems) {
                    val selected = currentScreenValue(currentScreen) == item
                    NavigationDrawerItem(label = {
                        Text(text = item)
                    }, selected = selected, onClick = remember(item, menuAudioManager, scope, drawerState) {
                        {
                            // previousMenu must be read before the write below. Otherwise every
                            // comparison would see the new label, and no clip would ever play.
                            val previousMenu = currentScreenValue(currentScreen)
                            setCurrentScreenValue(currentScreen, item)
                            
                            // Each branch fires only when the item differs from the screen being
                            // left, so clicking the entry that is already open plays nothing and
                            // leaves the current clip running. For example, choosing Home while on
                            // Home matches no branch, since the last branch also requires the
                            // label to be outside the list.
                            when {
                                item == "\uD83D\uDCFA Home" && previousMenu != "\uD83D\uDCFA Home" -> menuAudioManager.playHomeRandom()
                                item == "\uD83D\uDC41\uFE0F Segnale Oscuro" && previousMenu != "\uD83D\uDC41\uFE0F Segnale Oscuro" -> menuAudioManager.playSegnaleOscuroRandom()
                                item == "\uD83C\uDF15 Motto della Notte" && previousMenu != "\uD83C\uDF15 Motto della Notte" -> menuAudioManager.playMottoRandom()
                                item == "\uD83C\uDFAC Film della serata" && previousMenu != "\uD83C\uDFAC Film della serata" -> menuAudioManager.playFilmRandom()
                                item == "\uD83D\uDCE1 Palinsesto" && previousMenu != "\uD83D\uDCE1 Palinsesto" -> menuAudioManager.playPalinsestoRandom()
                                item == "\u2B50 Preferiti" && previousMenu != "\u2B50 Preferiti" -> menuAudioManager.playPreferitiRandom()
                                item == "\uD83C\uDF9E\uFE0F Scheda completa" && previousMenu != "\uD83C\uDF9E\uFE0F Scheda completa" -> menuAudioManager.playSchedaCompletaRandom()
                                item == "\uD83C\uDF10 Frequenze Oscure" && previousMenu != "\uD83C\uDF10 Frequenze Oscure" -> menuAudioManager.playFrequenzeOscureRandom()
                                item == "\u2699\uFE0F Impostazioni" && previousMenu != "\u2699\uFE0F Impostazioni" -> menuAudioManager.playImpostazioniRandom()
                                item == "\u2139\uFE0F About" && previousMenu != "\u2139\uFE0F About" -> menuAudioManager.playAboutRandom()
                                // A label that equals none of these strings exactly stops the menu
                                // audio instead of playing a clip.
                                item !in listOf(
                                    "\uD83D\uDCFA Home",
                                    "\uD83D\uDC41\uFE0F Segnale Oscuro",
                                    "\uD83C\uDF15 Motto della Notte",
                                    "\uD83C\uDFAC Film della serata",
                                    "\uD83D\uDCE1 Palinsesto",
                                    "\u2B50 Preferiti",
                                    "\uD83C\uDF9E\uFE0F Scheda completa",
                                    "\uD83C\uDF10 Frequenze Oscure",
                                    "\u2699\uFE0F Impostazioni",
                                    "\u2139\uFE0F About"
                                ) -> menuAudioManager.stop()
                            }
                            
                            // DrawerState.close is a suspend function, so it runs in the given
                            // scope. The screen state has already changed before the drawer starts
                            // to close.
                            scope.launch {
                                drawerState.close()
                            }
                        }
                    })
                }
            }
        }
    }
}

// The top bar's title: the app's name, as Home shows it.
@Composable
private fun appTitle() {
    Text(text = LocalContext.current.getString(R.string.app_name))
}

// Main scaffold of the app: the top bar with the navigation button,
// and the content box with the current screen and the cookie banner.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScaffold(
    drawerState: DrawerState,
    scope: CoroutineScope,
    currentScreen: MutableState<String>,
    selectedProgrammazione: MutableState<Programmazione?>,
    previousScreen: MutableState<String>,
    palinsestoData: MutableState<PalinsestoData?>,
    showCookieBanner: MutableState<Boolean>,
    cookiePreferences: SharedPreferences,
    audioManager: AudioManager,
    menuAudioManager: MenuAudioManager,
    preferitiManager: PreferitiManager
) {
    // The navigation icon doubles as a back button. On the detail screen it restores the saved
    // screen; on any other screen it toggles the drawer.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { appTitle() },
                navigationIcon = {
                    IconButton(onClick = {
                        if (currentScreen.value == "🎞️ Scheda completa") {
                            // Back to previous screen
                            selectedProgrammazione.value = null
                            // prevScreen is whatever the selection callback stored when the detail
                            // screen was opened. selectedProgrammazione is cleared before the
                            // switch.
                            val prevScreen = previousScreen.value
                            // Unlike the drawer, the switch below plays a clip even when the
                            // target equals the screen just left. Any label it does not list stops
                            // the menu audio.
                            currentScreen.value = prevScreen
                            // Play a random audio clip for the previous screen
                            when (prevScreen) {
                                "📺 Home" -> menuAudioManager.playHomeRandom()
                                "📡 Palinsesto" -> menuAudioManager.playPalinsestoRandom()
                                "⭐ Preferiti" -> menuAudioManager.playPreferitiRandom()
                                "ℹ️ About" -> menuAudioManager.playAboutRandom()
                                "🎬 Film della serata" -> menuAudioManager.playFilmRandom()
                                "🎞️ Scheda completa" -> menuAudioManager.playSchedaCompletaRandom()
                                "⚙️ Impostazioni" -> menuAudioManager.playImpostazioniRandom()
                                "🌕 Motto della Notte" -> menuAudioManager.playMottoRandom()
                                "👁️ Segnale Oscuro" -> menuAudioManager.playSegnaleOscuroRandom()
                                "🌐 Frequenze Oscure" -> menuAudioManager.playFrequenzeOscureRandom()
                                else -> menuAudioManager.stop()
                            }
                        } else {
                            // open and close are suspend functions, hence the coroutine. The
                            // drawer's current state decides which of the two is called.
                            scope.launch {
                                if (drawerState.isClosed) drawerState.open() else drawerState.close()
                            }
                        }
                    }) {
                        // The icon text uses the same test as the click handler, so the arrow
                        // appears exactly when a click means back.
                        Text(if (currentScreen.value == "🎞️ Scheda completa") "←" else "☰")
                    }
                }
            )
        },
        content = { innerPadding ->
            Box(
                modifier = Modifier.fillMaxSize(), 
                contentAlignment = Alignment.TopStart
            ) {
                // Screens are drawn only after the palinsesto data is set. While it is null, the
                // box holds at most the cookie banner. The selection callback saves the current
                // screen before switching to the detail screen, then plays a detail-screen clip.
                palinsestoData.value?.let { displayData ->
                    SyvaRioScreen(
                        screen = currentScreen.value,
                        palinsestoData = displayData,
                        preferitiManager = preferitiManager,
                        selectedProgrammazione = selectedProgrammazione.value,
                        audioManager = audioManager,
                        menuAudioManager = menuAudioManager,
                        onProgrammazioneSelected = { programmazione ->
                            previousScreen.value = currentScreen.value
                            selectedProgrammazione.value = programmazione
                            currentScreen.value = "🎞️ Scheda completa"
                            menuAudioManager.playSchedaCompletaRandom()
                        },
                        modifier = Modifier.padding(innerPadding)
                    )
                }
                
                // Cookie consent banner
                if (showCookieBanner.value) {
                    // The banner is placed after the screen in the Box, so it is drawn on top of
                    // it. It is pinned to the bottom edge and lifted above the navigation bar.
                    CookieBanner(
                        onChoiceMade = {
                            onCookieAccepted(cookiePreferences, showCookieBanner)
                        },
                        modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding()
                    )
                }
            }
        }
    )
}

// Remembers the screen being left, stops the menu music and opens the detail screen
private fun onProgrammazioneSelected(
    menuAudioManager: MenuAudioManager,
    currentScreen: MutableState<String>,
    previousScreen: MutableState<String>,
    selectedProgrammazione: MutableState<Programmazione?>,
    programma: Programmazione
) {
    // Order matters: previousScreen copies the current screen before it is overwritten below.
    // Unlike the inline callback in MainScaffold, this path stops the menu audio instead of
    // playing a detail clip.
    previousScreen.value = currentScreen.value
    selectedProgrammazione.value = programma
    menuAudioManager.stop()
    currentScreen.value = "\uD83C\uDF9E\uFE0F Scheda completa"
}

private fun onCookieAccepted(
    cookiePreferences: SharedPreferences,
    showCookieBanner: MutableState<Boolean>
) {
    // The KTX edit helper applies the change asynchronously by default. The banner is then hidden
    // at once, without waiting for the write to finish.
    cookiePreferences.edit {
        putBoolean("cookie_choice_made", true)
    }
    showCookieBanner.value = false
}

/**
 * Both buttons call the same onChoiceMade. Accepting and refusing are therefore handled
 * identically, and the caller cannot tell which button was pressed.
 */
@Composable
fun CookieBanner(
    modifier: Modifier = Modifier,
    onChoiceMade: () -> Unit
) {
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "☠️ Preferenze e privacy",
                textAlign = TextAlign.Center
            )
            
            Text(
                text = "Puoi scegliere se accettare le preferenze relative a questo servizio.",
                modifier = Modifier.padding(top = 8.dp),
                textAlign = TextAlign.Center
            )
            
            Button(
                onClick = onChoiceMade,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp)
            ) {
                Text("Accetta")
            }

            Button(
                onClick = onChoiceMade,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
            ) {
                Text("Rifiuta")
            }
        }
    }
}

/**
 * Plain accessor: reading through it inside a composable still registers the state read, like a
 * direct .value access.
 */
internal fun currentTimeValue(value: MutableState<Long>): Long {
    return value.value
}

/**
 * Forwards the card click unchanged. The supplied callback, such as the selection lambda in
 * MainScaffold, decides navigation and audio.
 */
internal fun programmazioneCardClick(
    onProgrammazioneSelected: (Programmazione) -> Unit,
    programma: Programmazione
) {
    onProgrammazioneSelected(programma)
}

/**
 * Card body for a programme listing. It shows an optional poster, then the title, the time and
 * channel, the year, genre and duration, the director, and a tap hint. The ColumnScope only serves
 * as the receiver of with; nothing inside uses its scope-specific modifiers.
 */
@Composable
internal fun programmazioneCardContent(
    programma: Programmazione,
    columnScope: ColumnScope
) {
    with(columnScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A blank poster URL skips the image, so the card shrinks instead of showing an empty
            // 260 dp area. ContentScale.Fit keeps the whole image visible within that height.
            if (programma.poster.isNotBlank()) {
                AsyncImage(
                    model = programma.poster,
                    contentDescription = "Locandina di ${programma.film}",
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(260.dp),
                    contentScale = ContentScale.Fit
                )
            }

            Text(
                text = "🎬 ${programma.film}",
                modifier = Modifier.padding(top = 12.dp)
            )

            Text(
                text = "🕐 ${programma.time}  •  📺 ${programma.channelName}",
                modifier = Modifier.padding(top = 6.dp)
            )

            // Fields are joined with bullets and " min" is appended to the duration. For example,
            // year 1994, genre Drama and duration 142 give "1994  •  Drama  •  142 min".
            Text(
                text = "${programma.year}  •  ${programma.genre}  •  ${programma.duration} min",
                modifier = Modifier.padding(top = 4.dp)
            )

            Text(
                text = "🎥 ${programma.director}",
                modifier = Modifier.padding(top = 4.dp)
            )

            Text(
                text = "👉 Tocca per aprire la scheda",
                modifier = Modifier.padding(top = 8.dp)
            )
        }
    }
}

/**
 * Same forwarding as programmazioneCardClick. Favourite cards open the detail screen through the
 * same callback.
 */
internal fun preferitoCardClick(
    onProgrammazioneSelected: (Programmazione) -> Unit,
    programma: Programmazione
) {
    onProgrammazioneSelected(programma)
}

/**
 * Same layout as programmazioneCardContent, except the last line marks the film as a favourite
 * instead of inviting a tap. A layout change made to one card has to be repeated in the other.
 */
@Composable
internal fun preferitoCardContent(
    programma: Programmazione,
    columnScope: ColumnScope
) {
    with(columnScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // As in the listing card, a blank poster URL skips the 260 dp image area.
            if (programma.poster.isNotBlank()) {
                AsyncImage(
                    model = programma.poster,
                    contentDescription = "Locandina di ${programma.film}",
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(260.dp),
                    contentScale = ContentScale.Fit
                )
            }

            Text(
                text = "🎬 ${programma.film}",
                modifier = Modifier.padding(top = 12.dp)
            )

            Text(
                text = "🕐 ${programma.time}  •  📺 ${programma.channelName}",
                modifier = Modifier.padding(top = 6.dp)
            )

            Text(
                text = "${programma.year}  •  ${programma.genre}  •  ${programma.duration} min",
                modifier = Modifier.padding(top = 4.dp)
            )

            Text(
                text = "🎥 ${programma.director}",
                modifier = Modifier.padding(top = 4.dp)
            )

            Text(
                text = "❤️ Film preferito",
                modifier = Modifier.padding(top = 8.dp)
            )
        }
    }
}

/**
 * Plain accessor over the favourite flag's state. Reading it inside a composable subscribes that
 * composable to changes of the flag.
 */
internal fun isPreferitoValue(value: MutableState<Boolean>): Boolean {
    return value.value
}

/**
 * Writing the state notifies every composable that read it, which then recomposes with the new
 * time.
 */
internal fun setCurrentTimeValue(value: MutableState<Long>, newValue: Long) {
    value.value = newValue
}
