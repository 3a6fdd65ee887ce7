/*
 * Builds the CMD plus V chord that Html5PasteKeyStroke binds for Macintosh users.
 */
package jetbrains.charisma.shortcuts

object Html5PasteMacKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return CMD + "V"
  }
}
