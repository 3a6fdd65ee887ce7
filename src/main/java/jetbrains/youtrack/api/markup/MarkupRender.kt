package jetbrains.youtrack.api.markup

import jetbrains.youtrack.core.persistent.XdTextContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.commonmark.node.Node

/**
 * Renders markdown or wiki markup to HTML or to plain text; the option calls return the same render.
 */
interface MarkupRender {
    fun noJs(): MarkupRender

    fun absoluteLinks(): MarkupRender

    fun markdown(useMarkdown: Boolean): MarkupRender

    fun contextIssue(issue: XdIssue?): MarkupRender

    /**
     * The container whose attachments and links the text refers to.
     */
    fun contextTextContainer(container: XdTextContainer?): MarkupRender

    fun useSettingFromCurrentUserProfile(): MarkupRender

    fun parse(rawText: String): Node

    fun render(rawText: String?): String

    /**
     * Renders the container's text in the markup the container uses.
     */
    fun render(container: XdTextContainer): String

    fun removeMarkup(container: XdTextContainer): String

    fun getMentionedEntities(rawText: String?): MentionedEntities
}
