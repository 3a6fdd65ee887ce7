package jetbrains.charisma.shortcuts

/**
 * Ctrl+Enter, the same chord that StarIssueKey and SubmitKey return.
 */
object SubmitErrorReportKey : () -> Key  {
  override fun invoke(): Key {
    return (CTRL.plus<KeyStroke>(KeyList.ENTER))
  }
}
