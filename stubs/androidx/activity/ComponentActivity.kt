// Stand-in for androidx.activity's ComponentActivity and enableEdgeToEdge (Google's Maven, which
// serves them, is not reachable here): a plain Activity that keeps the screen setContent composes.
package androidx.activity

import android.app.Activity
import androidx.compose.ui.ImageComposeScene

open class ComponentActivity : Activity() {

    /** The phone's screen, composed by setContent; closing it disposes the composition. */
    var screen: ImageComposeScene? = null

    override fun onDestroy() {
        screen?.close()
        super.onDestroy()
    }
}

fun ComponentActivity.enableEdgeToEdge() {
    window.setDecorFitsSystemWindows(false)
}
