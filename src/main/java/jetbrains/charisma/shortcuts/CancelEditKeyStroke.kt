/*
 * Names a keystroke "CancelEdit" and binds it to CancelEditKey, the single Escape key, without a
 * browser argument.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

internal object CancelEditKeyStroke : (LocalizedKeyStroke) -> Unit {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "CancelEdit"
    keyStroke.bind(key = CancelEditKey)
  }
}
