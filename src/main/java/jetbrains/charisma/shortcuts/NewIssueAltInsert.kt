/*
 * Returns the ALT modifier combined with KeyList.INSERT, built anew on each call.
 */
package jetbrains.charisma.shortcuts

object NewIssueAltInsert: () -> KeyKt {
  override fun invoke(): KeyKt {
    return ALT.plus(KeyList.INSERT)
  }
}
