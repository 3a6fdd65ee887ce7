/*
 * Names the keystroke "PrevIssue", binds Ctrl+Shift+Left for UserOS.MACINTOSH, then binds
 * Ctrl+Left with no OS argument given.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.mps.webr.runtime.util.UserOS

object PrevIssueShortcut: (LocalizedKeyStroke) -> Unit {
  override fun invoke(newKeyStroke: LocalizedKeyStroke) {
    newKeyStroke.name = "PrevIssue"
    newKeyStroke.bind(UserOS.MACINTOSH) { PrevIssueCtrlShiftLeft() }
    newKeyStroke.bind { PrevIssueCtrlLeft() }
  }
}
