/*
 * Supplies the DOWN key from KeyList, opposite to MoveToSearchFieldFromIssueListKey's UP key.
 */
package jetbrains.charisma.shortcuts

object MoveToIssueListFromSearchFieldKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return KeyList.DOWN
  }
}
