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
import androidx.compose.ui.unit.dp
import com.syvario.pictureshowtv.audio.AudioManager
import com.syvario.pictureshowtv.audio.MenuAudioManager
import com.syvario.pictureshowtv.data.model.PalinsestoData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MainActivityKt {
    /**
     * Funzione di supporto per l'effetto collaterale di cleanup dell'audio ambientale.
     * 
     * @param audioManager Il gestore audio globale dell'applicazione.
     * @return Un `onDispose` che ferma l'audio ambientale.
    */
    private fun ambientOnDispose(audioManager: AudioManager): DisposableEffectResult = object : DisposableEffectResult {
        override fun dispose() {
            audioManager.stopAmbient()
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
     * Stores whether the cookie banner is visible.
     */
    private fun syvaRioPictureShowTVAppLambda12(showCookieBanner: MutableState<Boolean>, shown: Boolean): Unit = run { showCookieBanner.value = shown }

    /**
     * Ambient audio starts when the effect enters composition and stops through the returned
     * result when it leaves.
     */
    private fun syvaRioPictureShowTVAppLambda17Lambda16(audioManager: AudioManager, `$this$DisposableEffect`: DisposableEffectScope): DisposableEffectResult {
        audioManager.startAmbient()
        return ambientOnDispose(audioManager)
    }

    /**
     * Nothing starts here; the effect only stops the menu audio when it leaves composition.
     */
    private fun syvaRioPictureShowTVAppLambda20Lambda19(menuAudioManager: MenuAudioManager, `$this$DisposableEffect`: DisposableEffectScope): DisposableEffectResult = menuAudioOnDispose(menuAudioManager)

    private fun syvaRioPictureShowTVAppLambda24(palinsestoData: MutableState<PalinsestoData?>): PalinsestoData? = palinsestoData.value

    private fun syvaRioPictureShowTVAppLambda25(palinsestoData: MutableState<PalinsestoData?>, it: PalinsestoData): Unit = run { palinsestoData.value = it }

    @Composable
    private fun syvaRioPictureShowTVAppLambda33(menuItems: List<String>, menuAudioManager: MenuAudioManager, scope: CoroutineScope, drawerState: DrawerState, currentScreen: MutableState<String>) {
        ModalDrawerSheet {
            Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                Text(text = "\uD83D\uDC80 ZIO TIBIA", modifier = Modifier.padding(vertical = 24.dp))
                for (item in menuItems) {
                    // An item counts as selected only when its label equals the current screen
                    // value exactly.
                    val selected = syvaRioPictureShowTVAppLambda1(currentScreen) == item
                    NavigationDrawerItem(label = {
                        Text(text = item)
                    }, selected = selected, onClick = remember(item, menuAudioManager, scope, drawerState) {
                        {
                            // Read before the switch on the next line, so the sound check below
                            // can tell a repeat click on the current item from a real change of
                            // screen.
                            val previousMenu = syvaRioPictureShowTVAppLambda1(currentScreen)
                            syvaRioPictureShowTVAppLambda2(currentScreen, item)
                            
                            // Each known item plays its own random cue only when it differs from
                            // the previous screen. Clicking the item already shown matches no
                            // branch, so nothing new plays and the current audio keeps going.
                            // Labels are compared as exact strings, so they must match the menu
                            // entries character for character.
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
                                // Any item outside the known labels stops the menu audio instead
                                // of playing a cue.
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
                            
                            // Closing the drawer is a suspend call, so it runs in the given scope
                            // rather than inside the click handler.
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
