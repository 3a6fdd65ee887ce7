/*
 * Returns CTRL plus C; SelectIssueIdShortcut binds it without an OS.
 */
package jetbrains.charisma.shortcuts

internal object SelectIssueIdKey : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    return CTRL.plus("C");
  }
}
