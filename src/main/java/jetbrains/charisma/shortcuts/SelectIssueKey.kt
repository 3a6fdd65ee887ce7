/*
 * Returns the SPACE constant from KeyList with no modifier added.
 */
package jetbrains.charisma.shortcuts

internal object SelectIssueKey : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    return KeyList.SPACE;
  }
}
