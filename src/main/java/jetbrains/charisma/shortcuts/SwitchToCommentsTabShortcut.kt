/*
 * Names the LocalizedKeyStroke SwitchToCommentsTab and binds it to a lambda that calls
 * SwitchToCommentsTabKey for its combination.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

object SwitchToCommentsTabShortcut : (LocalizedKeyStroke) -> Unit  {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "SwitchToCommentsTab"
    keyStroke.bind { SwitchToCommentsTabKey() }
  }
}
