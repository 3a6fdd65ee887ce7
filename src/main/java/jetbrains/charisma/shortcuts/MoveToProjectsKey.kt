/*
 * Builds SHIFT plus TAB, the chord that MoveToProjectsKeyStroke binds when invoked.
 */
package jetbrains.charisma.shortcuts

object MoveToProjectsKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return SHIFT + KeyList.TAB
  }
}
