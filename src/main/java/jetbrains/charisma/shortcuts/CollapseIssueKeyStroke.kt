/*
 * Names a keystroke "CollapseIssue" and binds it, with no browser argument, to CollapseIssueKey's
 * single Left key.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

internal object CollapseIssueKeyStroke : (LocalizedKeyStroke) -> Unit {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "CollapseIssue"
    keyStroke.bind(key = CollapseIssueKey)
  }
}
