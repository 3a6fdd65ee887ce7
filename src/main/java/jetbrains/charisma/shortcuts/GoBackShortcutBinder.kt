/*
 * Names the keystroke "GoBack" and registers two chords. Ctrl+Shift+Up is bound for Macintosh,
 * then the unqualified Ctrl+Up chord is bound.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.mps.webr.runtime.util.UserOS

internal object GoBackShortcutBinder : (LocalizedKeyStroke) -> Unit {
  override operator fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "GoBack"
    keyStroke.bind(os = UserOS.MACINTOSH, key = GoBackMacKey)
    keyStroke.bind(key = GoBackDefaultKey)
  }
}
