/*
 * Names a keystroke "DeleteIssue_Backspace" and binds it to DeleteIssueBackspaceKey, a second name
 * beside DeleteIssue's Delete key.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

internal object DeleteIssueBackspaceKeyStroke : (LocalizedKeyStroke) -> Unit {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "DeleteIssue_Backspace"
    keyStroke.bind(key = DeleteIssueBackspaceKey)
  }
}
