/*
 * Suspends while the given drawer state animates the drawer closed, so it must run in a coroutine.
 */
package com.syvario.pictureshowtv

import androidx.compose.material3.DrawerState

internal suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
