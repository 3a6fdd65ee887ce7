package jetbrains.charisma.shortcuts

/**
 * Cmd+Enter, whereas the non-Mac SubmitIssueEditKey is bare Enter.
 */
object SubmitIssueEditMacKey : () -> Key  {
  override fun invoke(): Key {
    return (CMD.plus<KeyStroke>(KeyList.ENTER))
  }
}
