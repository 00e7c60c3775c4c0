package com.syvario.pictureshowtv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.syvario.pictureshowtv.data.model.Programmazione

/**
 * Reading value during composition makes that scope recompose when the time changes.
 */
internal fun currentTimeValue(value: MutableState<Long>): Long {
    return value.value
}

internal fun programmazioneCardClick(
    onProgrammazioneSelected: (Programmazione) -> Unit,
    programma: Programmazione
) {
    onProgrammazioneSelected(programma)
}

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
            // A blank or whitespace-only poster skips the image entirely, so the card starts with
            // the title and no empty 260dp gap is left.
            if (programma.poster.isNotBlank()) {
                // The fixed 260dp height keeps cards the same size, and Fit scales the poster to
                // fit inside that box without cropping.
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
                modifier = androidx.compose.ui.Modifier.padding(top = 12.dp)
            )

            Text(
                text = "🕐 ${programma.time}  •  📺 ${programma.channelName}",
                modifier = androidx.compose.ui.Modifier.padding(top = 6.dp)
            )

            // Year 1999 and duration 120 render as "1999  •  <genre>  •  120 min", with "min"
            // always appended to the raw number.
            Text(
                text = "${programma.year}  •  ${programma.genre}  •  ${programma.duration} min",
                modifier = androidx.compose.ui.Modifier.padding(top = 4.dp)
            )

            Text(
                text = "🎥 ${programma.director}",
                modifier = androidx.compose.ui.Modifier.padding(top = 4.dp)
            )

            Text(
                text = "👉 Tocca per aprire la scheda",
                modifier = androidx.compose.ui.Modifier.padding(top = 8.dp)
            )
        }
    }
}

/**
 * Favourites hand back the same Programmazione as schedule cards, so the callback cannot tell
 * which list the tap came from.
 */
internal fun preferitoCardClick(
    onProgrammazioneSelected: (Programmazione) -> Unit,
    programma: Programmazione
) {
    onProgrammazioneSelected(programma)
}

/**
 * This layout matches programmazioneCardContent except for the last label, so spacing or field
 * changes must be made in both.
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
            // Same rule as the schedule card: the image only appears when the poster is not blank.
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
                modifier = androidx.compose.ui.Modifier.padding(top = 12.dp)
            )

            Text(
                text = "🕐 ${programma.time}  •  📺 ${programma.channelName}",
                modifier = androidx.compose.ui.Modifier.padding(top = 6.dp)
            )

            Text(
                text = "${programma.year}  •  ${programma.genre}  •  ${programma.duration} min",
                modifier = androidx.compose.ui.Modifier.padding(top = 4.dp)
            )

            Text(
                text = "🎥 ${programma.director}",
                modifier = androidx.compose.ui.Modifier.padding(top = 4.dp)
            )

            Text(
                text = "❤️ Film preferito",
                modifier = androidx.compose.ui.Modifier.padding(top = 8.dp)
            )
        }
    }
}

internal fun isPreferitoValue(value: MutableState<Boolean>): Boolean {
    return value.value
}

/**
 * Writing value recomposes every scope that read it through currentTimeValue.
 */
internal fun setCurrentTimeValue(value: MutableState<Long>, newValue: Long) {
    value.value = newValue
}
