/*
 * Names a LocalizedKeyStroke LastPage and binds LastPageMacKey for UserOS.MACINTOSH, then
 * LastPageKey, CTRL plus SHIFT plus RIGHT, with no OS argument.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.mps.webr.runtime.util.UserOS

object LastPageKeyStroke : (LocalizedKeyStroke) -> Unit {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "LastPage"
    keyStroke.bind(UserOS.MACINTOSH, key = LastPageMacKey)
    keyStroke.bind(key = LastPageKey)
  }
}
