/*
 * Names the LocalizedKeyStroke SubmitIssueEdit and binds a lambda that calls SubmitIssueEditKey,
 * which yields bare ENTER.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

object SubmitIssueEditShortcut : (LocalizedKeyStroke) -> Unit  {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "SubmitIssueEdit"
    keyStroke.bind { SubmitIssueEditKey() }
  }
}
