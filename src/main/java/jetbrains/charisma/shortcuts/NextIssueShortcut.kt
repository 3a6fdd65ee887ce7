/*
 * Names the keystroke "NextIssue", binds Ctrl+Shift+Right for UserOS.MACINTOSH, then binds
 * Ctrl+Right with no OS argument given.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.mps.webr.runtime.util.UserOS

object NextIssueShortcut: (LocalizedKeyStroke) -> Unit {
  override fun invoke(newKeyStroke: LocalizedKeyStroke) {
    newKeyStroke.name = "NextIssue"
    newKeyStroke.bind(UserOS.MACINTOSH) { NextIssueCtrlShiftRight() }
    newKeyStroke.bind { NextIssueCtrlRight() }
  }
}
