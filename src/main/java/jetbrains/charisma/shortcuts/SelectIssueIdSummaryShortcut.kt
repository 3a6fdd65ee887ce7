/*
 * Names the keystroke SelectIssueIdSummary, binds SHIFT+CMD+ALT+C from SelectIssueIdSummaryMacKey
 * for UserOS.MACINTOSH, and binds SHIFT+CTRL+ALT+C from SelectIssueIdSummaryKey through the bind
 * call that names no OS.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.mps.webr.runtime.util.UserOS

internal object SelectIssueIdSummaryShortcut : (LocalizedKeyStroke) -> Unit {
  override operator fun invoke(keyStroke: LocalizedKeyStroke): Unit {
    keyStroke.name = "SelectIssueIdSummary"
    keyStroke.bind(UserOS.MACINTOSH) { jetbrains.charisma.shortcuts.SelectIssueIdSummaryMacKey() };
    keyStroke.bind { jetbrains.charisma.shortcuts.SelectIssueIdSummaryKey() };
  }
}
