package com.syvario.pictureshowtv

import android.media.MediaPlayer
import android.os.Looper
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.jetbrains.skia.Image
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * Starts MainActivity with Robolectric as the Android host, as the start does, and reads and taps
 * what its screen shows as a user would.
 */
class Phone {
    /** Every MediaPlayer the app creates, oldest first. */
    val players = mutableListOf<MediaPlayer>()
    val controller = run {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }
    val activity: MainActivity get() = controller.get()
    val screen: ImageComposeScene get() = activity.screen!!
    private var frameTime = 0L

    init {
        // The schedule has loaded once Home counts some films.
        settle { texts().any { it.matches(Regex("📡 [1-9]\\d* film nel palinsesto")) } }
    }

    fun render(): Image {
        frameTime += 50_000_000
        return screen.render(frameTime).also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /** Renders a second of frames, then more until [done] holds. */
    fun settle(done: () -> Boolean = { true }) {
        repeat(20) { render() }
        repeat(200) {
            if (done()) return
            Thread.sleep(20)
            render()
        }
        error("The screen never showed what was awaited: ${texts()}")
    }

    fun texts() = screen.texts()

    fun tap(text: String) = tap(screen.visibleNodes().first { text in it.texts() })

    fun tap(node: SemanticsNode, fraction: Float = 0.5f) {
        val bounds = node.boundsInRoot
        val at = bounds.centerLeft.copy(x = bounds.left + bounds.width * fraction)
        screen.sendPointerEvent(PointerEventType.Press, at, type = PointerType.Touch)
        screen.sendPointerEvent(PointerEventType.Release, at, type = PointerType.Touch)
        settle()
    }

    /** The name of the cached file the player was given. */
    fun source(player: MediaPlayer): String = activity.cacheDir.listFiles()!!
        .first { DataSource.toDataSource(it.absolutePath) == shadowOf(player).dataSource }.name
}

fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

/** The nodes on the screen; the closed drawer's lie off it. */
fun ImageComposeScene.visibleNodes(merged: Boolean = false) = semanticsOwners
    .flatMap { it.getAllSemanticsNodes(mergingEnabled = merged) }
    .filter { it.boundsInRoot.right > 0 && it.boundsInRoot.left < 1080 }

fun ImageComposeScene.texts() = visibleNodes().flatMap { it.texts() }
