/*
 * Returns CTRL, then ALT, then the letter "V", chained into one combination.
 */
package jetbrains.charisma.shortcuts

object PasteFromClipboardCtrlAltV: () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL.plus(ALT).plus("V")
  }
}
