/*
 * Suspends while the given drawer state animates the drawer open, so it must run in a coroutine.
 */
package com.syvario.pictureshowtv

import androidx.compose.material3.DrawerState

internal suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
