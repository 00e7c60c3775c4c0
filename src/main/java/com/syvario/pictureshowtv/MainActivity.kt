package com.syvario.pictureshowtv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets the app content draw behind the status and navigation bars.
        enableEdgeToEdge()

        setContent {
            SyvaRioPictureShowTVApp()
        }
    }
}
