/*
 * Names the LocalizedKeyStroke SubmitErrorReport and binds it to a lambda that asks
 * SubmitErrorReportKey for its combination.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

object SubmitErrorReportShortcut : (LocalizedKeyStroke) -> Unit  {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "SubmitErrorReport"
    keyStroke.bind { SubmitErrorReportKey() }
  }
}
