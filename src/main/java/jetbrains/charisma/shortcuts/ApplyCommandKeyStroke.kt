/*
 * Names a keystroke "ApplyCommand" and binds it to the ApplyCommandKey provider object with no
 * browser argument, so it resolves to Enter.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

internal object ApplyCommandKeyStroke : (LocalizedKeyStroke) -> Unit {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "ApplyCommand"
    keyStroke.bind(key = ApplyCommandKey)
  }
}
