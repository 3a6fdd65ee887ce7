/*
 * Names the keystroke SelectAll, binds CMD+A from SelectAllMacKey for UserOS.MACINTOSH, then binds
 * CTRL+A from SelectAllKey in a call that names no OS.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.mps.webr.runtime.util.UserOS

internal object SelectAllShortcut : (LocalizedKeyStroke) -> Unit {
  override operator fun invoke(keyStroke: LocalizedKeyStroke): Unit {
    keyStroke.name = "SelectAll"
    keyStroke.bind(UserOS.MACINTOSH) { jetbrains.charisma.shortcuts.SelectAllMacKey() };
    keyStroke.bind { jetbrains.charisma.shortcuts.SelectAllKey() };
  }
}
