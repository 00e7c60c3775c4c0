// Stand-in for androidx.core's SharedPreferences.edit extension (Google's Maven is not reachable
// here): runs the action on an editor, then applies it.
package androidx.core.content

import android.content.SharedPreferences

inline fun SharedPreferences.edit(action: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    editor.action()
    editor.apply()
}
