package jetbrains.charisma.shortcuts

/**
 * Ctrl+Shift+L; the letter is passed as an uppercase string.
 */
object SwitchToLinksTabKey : () -> Key  {
  override fun invoke(): Key {
    return (CTRL.plus<KeyModifiers>(SHIFT).plus<KeyStroke>("L"))
  }
}
