/*
 * Declares conversion of HTML text to plain text, optionally keeping links.
 */
package jetbrains.charisma.plugin

interface IPlainTextUtil {
    fun toPlainText(htmlText: String): String
    fun toPlainText(htmlText: String, setLinks: Boolean): String

}
