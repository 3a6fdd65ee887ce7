/*
 * Returns CTRL combined with the letter A as one key combination.
 */
package jetbrains.charisma.shortcuts

internal object SelectAllKey : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    return CTRL.plus("A");
  }
}
