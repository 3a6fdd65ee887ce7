/*
 * Names a LocalizedKeyStroke GoToLast and binds it to GoToLastKey, passing no OS or browser
 * argument.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

object GoToLastKeyStroke : (LocalizedKeyStroke) -> Unit {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "GoToLast"
    keyStroke.bind(key = GoToLastKey)
  }
}
