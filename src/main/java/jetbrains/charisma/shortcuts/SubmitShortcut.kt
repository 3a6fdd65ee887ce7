/*
 * Names the LocalizedKeyStroke Submit and binds it to a lambda calling SubmitKey for CTRL plus
 * ENTER.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

object SubmitShortcut : (LocalizedKeyStroke) -> Unit  {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "Submit"
    // SubmitKey() runs only when bind's code invokes the lambda, not at this line.
    keyStroke.bind { SubmitKey() }
  }
}
