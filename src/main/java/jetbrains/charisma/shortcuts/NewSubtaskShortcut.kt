/*
 * Names the keystroke "NewSubtask", binds Ctrl+Alt+N for UserOS.MACINTOSH, then binds
 * Ctrl+Alt+Insert with no OS argument given.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.mps.webr.runtime.util.UserOS

object NewSubtaskShortcut: (LocalizedKeyStroke) -> Unit {
  override fun invoke(newKeyStroke: LocalizedKeyStroke) {
    newKeyStroke.name = "NewSubtask"
    newKeyStroke.bind(UserOS.MACINTOSH) { NewSubtaskCtrlAltN() }
    newKeyStroke.bind { NewSubtaskCtrlAltInsert() }
  }
}
