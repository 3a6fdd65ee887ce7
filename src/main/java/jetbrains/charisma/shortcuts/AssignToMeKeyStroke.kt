/*
 * Names a keystroke "AssignToMe" and binds it to AssignToMeKey, the Ctrl plus M combination,
 * without a browser argument.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

internal object AssignToMeKeyStroke : (LocalizedKeyStroke) -> Unit {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "AssignToMe"
    keyStroke.bind(key = AssignToMeKey)
  }
}
