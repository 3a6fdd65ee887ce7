/*
 * Expand Issue key: the Right arrow entry from KeyList, with no modifiers.
 */
package jetbrains.charisma.shortcuts

internal object ExpandIssueKeyProvider : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    return KeyList.RIGHT
  }
}
