/*
 * Names a LocalizedKeyStroke MyWatchFolder and binds it to MyWatchFolderKey, CTRL plus SHIFT plus
 * 1, with no OS argument.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

object MyWatchFolderKeyStroke : (LocalizedKeyStroke) -> Unit {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "MyWatchFolder"
    keyStroke.bind(key = MyWatchFolderKey)
  }
}
