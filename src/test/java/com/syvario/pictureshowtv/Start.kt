package com.syvario.pictureshowtv

import java.io.File
import org.jetbrains.skia.EncodedImageFormat
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: runs the app from MainActivity with Robolectric as the Android host, and saves what
 * the screen shows once the schedule has loaded to target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val picture = Phone().render().encodeToData(EncodedImageFormat.PNG)!!.bytes
        File("target/home.png").writeBytes(picture)
    }
}
