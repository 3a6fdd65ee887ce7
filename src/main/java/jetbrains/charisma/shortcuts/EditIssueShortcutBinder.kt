/*
 * Names the keystroke "EditIssue" and binds it, with no OS or browser qualifier, to F2 from
 * EditIssueKeyProvider.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

internal object EditIssueShortcutBinder : (LocalizedKeyStroke) -> Unit {
  override operator fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "EditIssue"
    keyStroke.bind(key = EditIssueKeyProvider)
  }
}
