// Stand-in for Compose for Android's LocalContext (Google's Maven is not reachable here; Compose
// for desktop has none): setContent provides the activity through it.
package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> {
    error("CompositionLocal LocalContext not present")
}
