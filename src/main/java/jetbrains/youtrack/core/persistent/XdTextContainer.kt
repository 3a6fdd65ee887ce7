/*
 * Contract for entities holding text that may use Markdown.
 */
package jetbrains.youtrack.core.persistent

interface XdTextContainer {

    var usesMarkdown: Boolean

    val markupText: String?
}
