/*
 * Chains CTRL and SHIFT with the ENTER constant from KeyList.
 */
package jetbrains.charisma.shortcuts

internal object SilentApplyCommandKey : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    return CTRL.plus(SHIFT).plus(KeyList.ENTER);
  }
}
