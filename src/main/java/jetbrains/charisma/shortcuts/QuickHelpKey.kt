/*
 * Builds a key combination by appending "/" to the CTRL modifier.
 */
package jetbrains.charisma.shortcuts

internal object QuickHelpKey : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    return CTRL.plus("/");
  }
}
