/*
 * Returns CMD plus C; SelectIssueIdShortcut binds it for UserOS.MACINTOSH.
 */
package jetbrains.charisma.shortcuts

internal object SelectIssueIdMacKey : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    return CMD.plus("C");
  }
}
