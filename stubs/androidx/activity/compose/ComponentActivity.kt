// Stand-in for androidx.activity.compose.setContent (Google's Maven is not reachable here): the
// content is composed into an off-screen Compose scene the size of a phone's screen, with
// LocalContext giving the activity.
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Density

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    screen = ImageComposeScene(1080, 2340, Density(2.75f)) {
        CompositionLocalProvider(LocalContext provides this) {
            content()
        }
    }
}
