/*
 * Builds CTRL plus SHIFT plus the character 1 for the MyWatchFolder keystroke.
 */
package jetbrains.charisma.shortcuts

object MyWatchFolderKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL + SHIFT + "1"
  }
}
