/*
 * Names a LocalizedKeyStroke IncreaseIssueVisibility and binds two chords in order: first
 * IncreaseIssueVisibilityCtrlAltKey for UserBrowser.FIREFOX, then IncreaseIssueVisibilityEqualsKey
 * with no browser argument; both chords start with CTRL plus ALT.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.mps.webr.runtime.util.UserBrowser

object IncreaseIssueVisibilityKeyStroke : (LocalizedKeyStroke) -> Unit {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "IncreaseIssueVisibility"
    keyStroke.bind(browser = UserBrowser.FIREFOX, key = IncreaseIssueVisibilityCtrlAltKey)
    keyStroke.bind(key = IncreaseIssueVisibilityEqualsKey)
  }
}
