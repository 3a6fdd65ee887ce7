/*
 * Returns CMD plus A; SelectAllShortcut binds it for UserOS.MACINTOSH.
 */
package jetbrains.charisma.shortcuts

internal object SelectAllMacKey : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    return CMD.plus("A");
  }
}
