package jetbrains.charisma.shortcuts

/**
 * Bare Enter with no modifier, the same key SubmitIssueEditKey returns.
 */
object SubmitSearchFieldKey : () -> Key  {
  override fun invoke(): Key {
    return (KeyList.ENTER)
  }
}
