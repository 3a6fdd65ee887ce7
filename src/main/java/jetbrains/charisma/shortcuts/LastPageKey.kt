package jetbrains.charisma.shortcuts

object LastPageKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    // Fallback for LastPageKeyStroke: CTRL+SHIFT+RIGHT, the Mac chord with Ctrl for Cmd.
    return CTRL + SHIFT + KeyList.RIGHT
  }
}
