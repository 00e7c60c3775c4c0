package com.syvario.pictureshowtv

import android.content.Context
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext

import com.syvario.pictureshowtv.audio.AudioManager
import com.syvario.pictureshowtv.audio.MenuAudioManager
import com.syvario.pictureshowtv.data.model.MottoDellaNotte
import com.syvario.pictureshowtv.data.model.PalinsestoData
import com.syvario.pictureshowtv.data.model.PalinsestoStatus
import com.syvario.pictureshowtv.data.model.Programmazione
import com.syvario.pictureshowtv.data.preferences.PreferitiManager
import com.syvario.pictureshowtv.data.repository.PalinsestoRepository

private const val COOKIE_PREFS = "zio_tibia_cookie_preferences"
private const val KEY_COOKIE_CHOICE_MADE = "cookie_choice_made"

@OptIn(ExperimentalMaterial3Api::class, ExperimentalAnimationApi::class)
@Composable
fun SyvaRioPictureShowTVApp() {
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // Screens are keyed by their menu label, so these strings must match the entries in menuItems
    // exactly, emoji included.
    var currentScreen by remember { mutableStateOf("📺 Home") }
    var previousScreen by remember { mutableStateOf("📺 Home") }
    var selectedProgrammazione by remember { mutableStateOf<Programmazione?>(null) }
    val context = LocalContext.current
    val cookiePreferences = remember {
        context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE)
    }
    // The banner is shown until the user has made a cookie choice
    var showCookieBanner by remember {
        // Read only on first composition. A missing key counts as false, so the banner shows until
        // the choice flag is stored.
        mutableStateOf(!cookiePreferences.getBoolean(KEY_COOKIE_CHOICE_MADE, false))
    }
    val audioManager = remember { AudioManager(context) }
    val menuAudioManager = remember { MenuAudioManager(context) }

    // Keyed on Unit, so release happens only when the app composable leaves composition, not on
    // recomposition.
    DisposableEffect(Unit) {
        onDispose {
            audioManager.release()
        }
    }

    DisposableEffect(Unit) {
        onDispose {
            menuAudioManager.release()
        }
    }

    val palinsestoRepository = remember { PalinsestoRepository(context) }
    val preferitiManager = remember { PreferitiManager(context) }

    // Empty schedule shown until the real one has been loaded
    var palinsestoData by remember {
        mutableStateOf(
            PalinsestoData(
                last_update = "",
                description = "",
                version = 0L,
                status = PalinsestoStatus(
                    has_programmazione = false,
                    reason = "",
                    checked_at = "",
                    date = "",
                    programmazione_count = 0L,
                    message = ""
                ),
                motto = MottoDellaNotte(
                    title = "",
                    subtitle = "",
                    image = "",
                    description = "",
                    in_programmazione = false
                ),
                welcome = emptyList(),
                programmazione = emptyList()
            )
        )
    }
    // Keyed on Unit, so the load runs once while this composable stays in composition. The
    // placeholder stays in use until it returns.
    LaunchedEffect(Unit) {
        palinsestoData = palinsestoRepository.loadPalinsestoRemoteOrLocal()
    }

    // Rebuilt on each recomposition. Whatever the drawer passes back is stored directly as
    // currentScreen.
    val menuItems = listOf(
        "📺 Home", "👁️ Segnale Oscuro", "🌕 Motto della Notte", "🎬 Film della serata",
        "📡 Palinsesto", "🎞️ Scheda completa", "⭐ Preferiti", "🌐 Frequenze Oscure",
        "⚙️ Impostazioni", "ℹ️ About"
    )

    ModalNavigationDrawer(
        drawerContent = {
            drawerMenu(menuItems, menuAudioManager, scope, drawerState) { selectedItem ->
                currentScreen = selectedItem
            }
        },
        drawerState = drawerState
    ) {
        mainContent(menuAudioManager, scope, drawerState, currentScreen,
            selectedProgrammazione, previousScreen, preferitiManager, audioManager, cookiePreferences, palinsestoData,
            { screen, programmazione ->
                previousScreen = currentScreen
                currentScreen = screen
                // Set together with the screen so the detail view gets the item it was opened for,
                // or null.
                selectedProgrammazione = programmazione
            }, showCookieBanner) { showCookieBanner = false }
    }
}
