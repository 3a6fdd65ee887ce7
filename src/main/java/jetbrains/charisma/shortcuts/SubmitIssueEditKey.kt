package jetbrains.charisma.shortcuts

/**
 * Bare Enter with no modifier, unlike its Cmd+Enter Mac counterpart.
 */
object SubmitIssueEditKey : () -> Key  {
  override fun invoke(): Key {
    return (KeyList.ENTER)
  }
}
