package jetbrains.charisma.shortcuts

/**
 * Ctrl+Alt+S, the only chord in this package that uses Alt.
 */
object TakeScreenshotKey : () -> Key  {
  override fun invoke(): Key {
    return (CTRL.plus<KeyModifiers>(ALT).plus<KeyStroke>("S"))
  }
}
