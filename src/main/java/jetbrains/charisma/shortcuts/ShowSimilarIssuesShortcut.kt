/*
 * Names the keystroke ShowSimilarIssues and binds it, with no OS argument, to the CTRL+SHIFT+S
 * combination from ShowSimilarIssuesKey.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

internal object ShowSimilarIssuesShortcut : (LocalizedKeyStroke) -> Unit {
  override operator fun invoke(keyStroke: LocalizedKeyStroke): Unit {
    keyStroke.name = "ShowSimilarIssues"
    keyStroke.bind { jetbrains.charisma.shortcuts.ShowSimilarIssuesKey() };
  }
}
