package com.syvario.pictureshowtv

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.edit
import com.syvario.pictureshowtv.audio.MenuAudioManager
import com.syvario.pictureshowtv.data.model.Programmazione

// Remembers the screen being left, stops the menu music and opens the detail screen
private fun onProgrammazioneSelected(
    menuAudioManager: MenuAudioManager,
    currentScreen: MutableState<String>,
    previousScreen: MutableState<String>,
    selectedProgrammazione: MutableState<Programmazione?>,
    programma: Programmazione
) {
    // Must be read before currentScreen is overwritten below, or the detail screen would record
    // itself as the screen to return to.
    previousScreen.value = currentScreen.value
    selectedProgrammazione.value = programma
    menuAudioManager.stop()
    // The screen is matched by this exact string, emoji included, so any change must be made
    // everywhere it is compared.
    currentScreen.value = "\uD83C\uDF9E\uFE0F Scheda completa"
}

private fun onCookieAccepted(
    cookiePreferences: SharedPreferences,
    showCookieBanner: MutableState<Boolean>
) {
    // edit {} applies asynchronously by default; renaming the key makes an earlier stored choice
    // invisible, so the banner returns.
    cookiePreferences.edit {
        putBoolean("cookie_choice_made", true)
    }
    // Hides the banner now without waiting for the preference write to land.
    showCookieBanner.value = false
}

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
            
            // Both buttons call the same onChoiceMade, so the callback receives no indication of
            // which was pressed.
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
