/*
 * Names a keystroke "DeleteIssue" and binds it to DeleteIssueKey; Backspace is bound under the
 * separate name DeleteIssue_Backspace.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

internal object DeleteIssueKeyStroke : (LocalizedKeyStroke) -> Unit {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "DeleteIssue"
    keyStroke.bind(key = DeleteIssueKey)
  }
}
