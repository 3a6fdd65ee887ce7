/*
 * Builds CMD plus SHIFT plus RIGHT, the Macintosh chord that LastPageKeyStroke binds.
 */
package jetbrains.charisma.shortcuts

object LastPageMacKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return CMD + SHIFT + KeyList.RIGHT
  }
}
