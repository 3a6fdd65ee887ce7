/*
 * Names the LocalizedKeyStroke SwitchToHistoryTab and binds it to a lambda that calls
 * SwitchToHistoryTabKey for its combination.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

object SwitchToHistoryTabShortcut : (LocalizedKeyStroke) -> Unit  {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "SwitchToHistoryTab"
    keyStroke.bind { SwitchToHistoryTabKey() }
  }
}
