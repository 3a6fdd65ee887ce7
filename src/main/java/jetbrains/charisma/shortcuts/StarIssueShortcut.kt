/*
 * Names the LocalizedKeyStroke StarIssue and binds it to a lambda that calls StarIssueKey for its
 * combination.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

object StarIssueShortcut : (LocalizedKeyStroke) -> Unit  {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "StarIssue"
    keyStroke.bind { StarIssueKey() }
  }
}
