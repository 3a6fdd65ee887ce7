/*
 * Names the LocalizedKeyStroke SwitchToLinksTab and binds it to a lambda that calls
 * SwitchToLinksTabKey for its combination.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

object SwitchToLinksTabShortcut : (LocalizedKeyStroke) -> Unit  {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "SwitchToLinksTab"
    keyStroke.bind { SwitchToLinksTabKey() }
  }
}
