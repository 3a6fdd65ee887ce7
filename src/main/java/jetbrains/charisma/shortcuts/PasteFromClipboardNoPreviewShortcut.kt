/*
 * Names the keystroke "PasteFromClipboardNoPreview" and binds only Ctrl+Alt+Shift+V, with no OS
 * argument, so it has no Mac-specific variant.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

object PasteFromClipboardNoPreviewShortcut: (LocalizedKeyStroke) -> Unit {
  override fun invoke(newKeyStroke: LocalizedKeyStroke) {
    newKeyStroke.name = "PasteFromClipboardNoPreview"
    newKeyStroke.bind { PasteFromClipboardNoPreviewCtrlAltShiftV() }
  }
}
