package jetbrains.charisma.shortcuts

object LastPageKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    // Fallback for LastPageKeyStroke: CTRL+SHIFT+UP, while the Mac chord ends in RIGHT.
    return CTRL + SHIFT + KeyList.UP
  }
}
