/*
 * Names a keystroke "CommandDialog" and binds it to CommandDialogKey, the Ctrl plus Alt plus J
 * combination, without a browser argument.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

internal object CommandDialogKeyStroke : (LocalizedKeyStroke) -> Unit {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "CommandDialog"
    keyStroke.bind(key = CommandDialogKey)
  }
}
