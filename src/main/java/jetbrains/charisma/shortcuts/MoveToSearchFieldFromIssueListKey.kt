/*
 * Supplies the UP key from KeyList, opposite to MoveToIssueListFromSearchFieldKey's DOWN key.
 */
package jetbrains.charisma.shortcuts

object MoveToSearchFieldFromIssueListKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return KeyList.UP
  }
}
