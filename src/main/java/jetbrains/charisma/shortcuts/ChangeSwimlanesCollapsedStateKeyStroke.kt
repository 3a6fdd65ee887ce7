/*
 * Names a keystroke "ChangeSwimlanesCollapsedState" and binds it to
 * ChangeSwimlanesCollapsedStateKey, whose combination ends in raw code 220 rather than a KeyList
 * entry.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

internal object ChangeSwimlanesCollapsedStateKeyStroke : (LocalizedKeyStroke) -> Unit {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "ChangeSwimlanesCollapsedState"
    keyStroke.bind(key = ChangeSwimlanesCollapsedStateKey)
  }
}
