package jetbrains.charisma.shortcuts

/**
 * Bound with the Firefox filter; same Ctrl+Alt modifiers as DecreaseIssueVisibilityMinusKey.
 */
internal object DecreaseIssueVisibilityKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    // Firefox reports the minus key with key code 173
    return CTRL + ALT + 173
  }
}
