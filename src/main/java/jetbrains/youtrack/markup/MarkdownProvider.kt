package jetbrains.youtrack.markup

/**
 * Holds markdown processor instance
 *
 */
interface MarkdownProvider {

    val processor: MarkdownProcessor

}
