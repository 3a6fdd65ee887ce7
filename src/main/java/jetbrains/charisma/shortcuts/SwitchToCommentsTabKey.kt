package jetbrains.charisma.shortcuts

/**
 * Ctrl+Shift+C: the modifiers are chained first, then the letter is added as a KeyStroke.
 */
object SwitchToCommentsTabKey : () -> Key  {
  override fun invoke(): Key {
    return (CTRL.plus<KeyModifiers>(SHIFT).plus<KeyStroke>("C"))
  }
}
