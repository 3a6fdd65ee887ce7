/*
 * Names the LocalizedKeyStroke Submit_Mac and binds it to a lambda calling SubmitMacKey for CMD
 * plus ENTER.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

object SubmitMacShortcut : (LocalizedKeyStroke) -> Unit  {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "Submit_Mac"
    keyStroke.bind { SubmitMacKey() }
  }
}
