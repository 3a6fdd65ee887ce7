/*
 * Names the keystroke "ExpandCollapseExceptions" and binds it to Ctrl+Shift+/ with no qualifier;
 * the IDEA-style chords are registered by a separate binder.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

internal object ExpandCollapseExceptionsShortcutBinder : (LocalizedKeyStroke) -> Unit {
  override operator fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "ExpandCollapseExceptions"
    keyStroke.bind(key = ExpandCollapseExceptionsKeyProvider)
  }
}
