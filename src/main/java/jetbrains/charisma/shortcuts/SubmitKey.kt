package jetbrains.charisma.shortcuts

/**
 * Ctrl+Enter; SubmitMacKey uses Cmd in place of Ctrl.
 */
object SubmitKey : () -> Key  {
  override fun invoke(): Key {
    return (CTRL.plus<KeyStroke>(KeyList.ENTER))
  }
}
