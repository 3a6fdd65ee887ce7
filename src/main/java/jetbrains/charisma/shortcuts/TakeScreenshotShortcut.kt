/*
 * Names the LocalizedKeyStroke TakeScreenshot and binds it to a lambda calling TakeScreenshotKey
 * for its combination.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

object TakeScreenshotShortcut : (LocalizedKeyStroke) -> Unit  {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "TakeScreenshot"
    keyStroke.bind { TakeScreenshotKey() }
  }
}
