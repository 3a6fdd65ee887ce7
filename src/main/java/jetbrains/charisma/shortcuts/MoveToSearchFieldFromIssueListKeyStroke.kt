/*
 * Names a LocalizedKeyStroke MoveToSearchFieldFromIssueList and binds it to the UP key from
 * MoveToSearchFieldFromIssueListKey, with no OS or browser argument.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

object MoveToSearchFieldFromIssueListKeyStroke : (LocalizedKeyStroke) -> Unit {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "MoveToSearchFieldFromIssueList"
    keyStroke.bind(key = MoveToSearchFieldFromIssueListKey)
  }
}
