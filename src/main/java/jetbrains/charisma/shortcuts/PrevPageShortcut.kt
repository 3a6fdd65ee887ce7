package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.mps.webr.runtime.util.UserOS

internal object PrevPageShortcut : (LocalizedKeyStroke) -> Unit {
  override operator fun invoke(keyStroke: LocalizedKeyStroke): Unit {
    keyStroke.setName("PrevPage");
    // Mac gets its own key; the key is built lazily inside the lambda.
    keyStroke.bind(UserOS.MACINTOSH) { jetbrains.charisma.shortcuts.PrevPageMacKey() };
    keyStroke.bind { jetbrains.charisma.shortcuts.PrevPageKey() };
  }
}
