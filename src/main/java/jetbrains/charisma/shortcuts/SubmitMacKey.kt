package jetbrains.charisma.shortcuts

/**
 * Cmd+Enter, replacing SubmitKey's Ctrl+Enter in the Mac variant.
 */
object SubmitMacKey : () -> Key  {
  override fun invoke(): Key {
    return (CMD.plus<KeyStroke>(KeyList.ENTER))
  }
}
