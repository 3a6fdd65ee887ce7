/*
 * Names the keystroke "NewIssue", binds Ctrl+N for UserOS.MACINTOSH, then binds Alt+Insert with no
 * OS argument given.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.mps.webr.runtime.util.UserOS

object NewIssueShortcut: (LocalizedKeyStroke) -> Unit {
  override fun invoke(newKeyStroke: LocalizedKeyStroke) {
    newKeyStroke.name = "NewIssue"
    newKeyStroke.bind(UserOS.MACINTOSH) { NewIssueCtrlN() }
    newKeyStroke.bind { NewIssueAltInsert() }
  }
}
