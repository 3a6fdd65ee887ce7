/*
 * Names the keystroke QuickHelp and binds it, with no OS argument, to the CTRL+/ combination
 * returned by QuickHelpKey.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

internal object QuickHelpShortcut : (LocalizedKeyStroke) -> Unit {
  override operator fun invoke(keyStroke: LocalizedKeyStroke): Unit {
    keyStroke.name = "QuickHelp"
    keyStroke.bind { jetbrains.charisma.shortcuts.QuickHelpKey() };
  }
}
