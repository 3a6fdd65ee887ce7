/*
 * Names a LocalizedKeyStroke HTML5Paste and binds two chords in order: first Html5PasteMacKey for
 * UserOS.MACINTOSH, then Html5PasteCtrlKey with no OS argument.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.mps.webr.runtime.util.UserOS

object Html5PasteKeyStroke : (LocalizedKeyStroke) -> Unit {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "HTML5Paste"
    keyStroke.bind(UserOS.MACINTOSH, key = Html5PasteMacKey)
    keyStroke.bind(key = Html5PasteCtrlKey)
  }
}
