/*
 * Names the LocalizedKeyStroke SubmitSearchField and binds it to a lambda that calls
 * SubmitSearchFieldKey for bare ENTER.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

object SubmitSearchFieldShortcut : (LocalizedKeyStroke) -> Unit  {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "SubmitSearchField"
    keyStroke.bind { SubmitSearchFieldKey() }
  }
}
