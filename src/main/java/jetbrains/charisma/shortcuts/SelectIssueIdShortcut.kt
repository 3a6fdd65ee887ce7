/*
 * Names the keystroke SelectIssueId, binds the CMD+C combination from SelectIssueIdMacKey for
 * UserOS.MACINTOSH, and binds CTRL+C from SelectIssueIdKey through the bind call that takes no OS.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.mps.webr.runtime.util.UserOS

internal object SelectIssueIdShortcut : (LocalizedKeyStroke) -> Unit {
  override operator fun invoke(keyStroke: LocalizedKeyStroke): Unit {
    keyStroke.name = "SelectIssueId"
    keyStroke.bind(UserOS.MACINTOSH) { jetbrains.charisma.shortcuts.SelectIssueIdMacKey() };
    keyStroke.bind { jetbrains.charisma.shortcuts.SelectIssueIdKey() };
  }
}
