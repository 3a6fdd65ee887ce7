/*
 * Configures the PrevPage keystroke with two bindings: PrevPageCtrlShiftLeft for UserOS.MACINTOSH,
 * and PrevPageCtrlLeft through the bind call that names no OS.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.mps.webr.runtime.util.UserOS

internal object PrevPageShortcut : (LocalizedKeyStroke) -> Unit {
  override operator fun invoke(keyStroke: LocalizedKeyStroke): Unit {
    keyStroke.name = "PrevPage"
    keyStroke.bind(UserOS.MACINTOSH) { jetbrains.charisma.shortcuts.PrevPageCtrlShiftLeft() };
    keyStroke.bind { jetbrains.charisma.shortcuts.PrevPageCtrlLeft() };
  }
}
