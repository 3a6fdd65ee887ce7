/*
 * Builds the Edit Issue key by appending the "F2" key name to an empty KeyKt.
 */
package jetbrains.charisma.shortcuts

internal object EditIssueKeyProvider : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    return KeyKt() + "F2"
  }
}
