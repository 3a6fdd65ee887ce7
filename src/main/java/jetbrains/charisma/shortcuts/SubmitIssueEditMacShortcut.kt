/*
 * Names the LocalizedKeyStroke SubmitIssueEdit_Mac and binds a lambda that calls
 * SubmitIssueEditMacKey, which adds CMD to ENTER.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

object SubmitIssueEditMacShortcut : (LocalizedKeyStroke) -> Unit  {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "SubmitIssueEdit_Mac"
    keyStroke.bind { SubmitIssueEditMacKey() }
  }
}
