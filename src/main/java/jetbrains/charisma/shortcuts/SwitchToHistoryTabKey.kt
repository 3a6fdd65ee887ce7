package jetbrains.charisma.shortcuts

/**
 * Ctrl+Shift+H, the same modifier pair the other tab switches use.
 */
object SwitchToHistoryTabKey : () -> Key  {
  override fun invoke(): Key {
    return (CTRL.plus<KeyModifiers>(SHIFT).plus<KeyStroke>("H"))
  }
}
