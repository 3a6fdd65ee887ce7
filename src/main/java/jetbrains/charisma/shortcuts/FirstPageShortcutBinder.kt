/*
 * Names the keystroke "FirstPage" and registers two chords. Cmd+Shift+Left is bound for Macintosh,
 * then Ctrl+Shift+Left is bound with no qualifier.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.mps.webr.runtime.util.UserOS

internal object FirstPageShortcutBinder : (LocalizedKeyStroke) -> Unit {
  override operator fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "FirstPage"
    keyStroke.bind(os = UserOS.MACINTOSH, key = FirstPageMacKey)
    keyStroke.bind(key = FirstPageDefaultKey)
  }
}
