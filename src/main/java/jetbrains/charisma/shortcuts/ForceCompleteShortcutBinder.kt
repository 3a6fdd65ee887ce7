/*
 * Names the keystroke "ForceComplete" and binds it, with no OS or browser qualifier, to Ctrl+Space
 * from ForceCompleteKeyProvider.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

internal object ForceCompleteShortcutBinder : (LocalizedKeyStroke) -> Unit {
  override operator fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "ForceComplete"
    keyStroke.bind(key = ForceCompleteKeyProvider)
  }
}
