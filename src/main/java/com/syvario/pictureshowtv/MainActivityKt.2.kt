package com.syvario.pictureshowtv

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.syvario.pictureshowtv.audio.AudioManager
import com.syvario.pictureshowtv.audio.MenuAudioManager
import com.syvario.pictureshowtv.data.model.PalinsestoData
import com.syvario.pictureshowtv.data.model.Programmazione
import com.syvario.pictureshowtv.data.preferences.PreferitiManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
    // Screens are identified by exact emoji-prefixed strings; a name that differs by any character
    // falls to the else branch and only stops the menu audio.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { appTitle() },
                navigationIcon = {
                    IconButton(onClick = {
                        if (currentScreen.value == "🎞️ Scheda completa") {
                            // Back to previous screen
                            selectedProgrammazione.value = null
                            // Copied before currentScreen is overwritten so the same value drives
                            // both the navigation and the audio choice below; previousScreen is
                            // set only when a programme is opened.
                            val prevScreen = previousScreen.value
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
                            // open() and close() suspend while the drawer animates, so they need a
                            // coroutine; the call toggles the drawer's current state.
                            scope.launch {
                                if (drawerState.isClosed) drawerState.open() else drawerState.close()
                            }
                        }
                    }) {
                        // Uses the same check as onClick, so the label shows "←" exactly when a
                        // press goes back and "☰" when it toggles the drawer.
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
                // Opening a programme stores the current screen as previousScreen before
                // switching, so the back arrow returns there and plays that screen's clip.
                SyvaRioScreen(
                    currentScreen = currentScreen.value,
                    displayData = palinsestoData.value,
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
                
                // Cookie consent banner
                if (showCookieBanner.value) {
                    // Declared after the screen inside the Box so it is drawn on top of it. The
                    // choice is stored under "cookie_choice_made" with apply(), which writes
                    // asynchronously, while the banner hides at once in the same click.
                    CookieBanner(
                        onChoiceMade = {
                            cookiePreferences.edit().putBoolean("cookie_choice_made", true).apply()
                            showCookieBanner.value = false
                        },
                        modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding()
                    )
                }
            }
        }
    )
}
