/*
 * Gives "DecreaseIssueVisibility" two bindings: DecreaseIssueVisibilityKey, built on raw code 173,
 * tagged UserBrowser.FIREFOX, then DecreaseIssueVisibilityMinusKey with no browser argument.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.mps.webr.runtime.util.UserBrowser

internal object DecreaseIssueVisibilityKeyStroke : (LocalizedKeyStroke) -> Unit {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "DecreaseIssueVisibility"
    keyStroke.bind(browser = UserBrowser.FIREFOX, key = DecreaseIssueVisibilityKey)
    keyStroke.bind(key = DecreaseIssueVisibilityMinusKey)
  }
}
