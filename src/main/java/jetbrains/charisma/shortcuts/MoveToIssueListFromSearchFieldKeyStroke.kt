/*
 * Names a LocalizedKeyStroke MoveToIssueListFromSearchField and binds it to the DOWN key from
 * MoveToIssueListFromSearchFieldKey, with no OS or browser argument.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

object MoveToIssueListFromSearchFieldKeyStroke : (LocalizedKeyStroke) -> Unit {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "MoveToIssueListFromSearchField"
    keyStroke.bind(key = MoveToIssueListFromSearchFieldKey)
  }
}
