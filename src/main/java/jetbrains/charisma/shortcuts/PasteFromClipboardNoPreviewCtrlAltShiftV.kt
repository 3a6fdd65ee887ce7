/*
 * Returns CTRL, ALT, SHIFT and the letter "V", chained into one combination.
 */
package jetbrains.charisma.shortcuts

object PasteFromClipboardNoPreviewCtrlAltShiftV: () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL.plus(ALT).plus(SHIFT).plus("V")
  }
}
