/*
 * Names the keystroke "PasteFromClipboard" and binds only Ctrl+Alt+V, with no OS-specific variant.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

object PasteFromClipboardShortcut: (LocalizedKeyStroke) -> Unit {
  override fun invoke(newKeyStroke: LocalizedKeyStroke) {
    newKeyStroke.name = "PasteFromClipboard"
    newKeyStroke.bind { PasteFromClipboardCtrlAltV() }
  }
}
