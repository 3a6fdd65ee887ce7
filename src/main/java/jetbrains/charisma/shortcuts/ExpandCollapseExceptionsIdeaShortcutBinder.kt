/*
 * Registers the "ExpandCollapseExceptions_IDEA" keystroke with four key providers: Mac and Linux
 * chords qualified by OS, a Firefox chord qualified by browser, and an unqualified default chord
 * bound last. The name is set before any binding is made.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.mps.webr.runtime.util.UserBrowser
import jetbrains.mps.webr.runtime.util.UserOS

internal object ExpandCollapseExceptionsIdeaShortcutBinder : (LocalizedKeyStroke) -> Unit {
  override operator fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "ExpandCollapseExceptions_IDEA"
    keyStroke.bind(os = UserOS.MACINTOSH, key = ExpandCollapseExceptionsIdeaMacKey)
    keyStroke.bind(os = UserOS.LINUX, key = ExpandCollapseExceptionsIdeaLinuxKey)
    // This binding is qualified by browser rather than OS, and it uses a numeric key code where
    // the default uses "=".
    keyStroke.bind(browser = UserBrowser.FIREFOX, key = ExpandCollapseExceptionsIdeaFirefoxKey)
    keyStroke.bind(key = ExpandCollapseExceptionsIdeaDefaultKey)
  }
}
