/*
 * Returns CTRL plus KeyList.ENTER as a Key, with plus explicitly typed to KeyStroke.
 */
package jetbrains.charisma.shortcuts

object StarIssueKey : () -> Key  {
  override fun invoke(): Key {
    return (CTRL.plus<KeyStroke>(KeyList.ENTER))
  }
}
