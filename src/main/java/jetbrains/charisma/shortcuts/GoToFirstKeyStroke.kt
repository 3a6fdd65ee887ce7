/*
 * Names a LocalizedKeyStroke GoToFirst and binds it to GoToFirstKey, passing no OS or browser
 * argument.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

object GoToFirstKeyStroke : (LocalizedKeyStroke) -> Unit {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "GoToFirst"
    keyStroke.bind(key = GoToFirstKey)
  }
}
