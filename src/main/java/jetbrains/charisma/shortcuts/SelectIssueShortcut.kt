/*
 * Names the keystroke SelectIssue and binds it, with no OS argument, to the plain SPACE key from
 * SelectIssueKey.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

internal object SelectIssueShortcut : (LocalizedKeyStroke) -> Unit {
  override operator fun invoke(keyStroke: LocalizedKeyStroke): Unit {
    keyStroke.name = "SelectIssue"
    keyStroke.bind { jetbrains.charisma.shortcuts.SelectIssueKey() };
  }
}
