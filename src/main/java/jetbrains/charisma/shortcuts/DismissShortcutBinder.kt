/*
 * Names the keystroke "Dismiss" and binds it, with no OS or browser qualifier, to the Escape key
 * from DismissKeyProvider.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

internal object DismissShortcutBinder : (LocalizedKeyStroke) -> Unit {
  override operator fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "Dismiss"
    keyStroke.bind(key = DismissKeyProvider)
  }
}
