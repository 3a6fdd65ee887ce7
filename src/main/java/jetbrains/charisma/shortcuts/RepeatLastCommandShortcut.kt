/*
 * Names the keystroke RepeatLastCommand and binds it, with no OS argument, to the CTRL+ALT+K
 * combination returned by RepeatLastCommandKey.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

internal object RepeatLastCommandShortcut : (LocalizedKeyStroke) -> Unit {
  override operator fun invoke(keyStroke: LocalizedKeyStroke): Unit {
    keyStroke.name = "RepeatLastCommand"
    keyStroke.bind { jetbrains.charisma.shortcuts.RepeatLastCommandKey() };
  }
}
