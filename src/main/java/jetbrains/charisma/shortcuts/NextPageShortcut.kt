/*
 * Names the keystroke "NextPage", binds Ctrl+Shift+Right for UserOS.MACINTOSH, then binds
 * Ctrl+Right with no OS argument given.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.mps.webr.runtime.util.UserOS

object NextPageShortcut: (LocalizedKeyStroke) -> Unit {
  override fun invoke(newKeyStroke: LocalizedKeyStroke) {
    newKeyStroke.name = "NextPage"
    newKeyStroke.bind(UserOS.MACINTOSH) { NextPageCtrlShiftRight() }
    newKeyStroke.bind { NextPageCtrlRight() }
  }
}
