/*
 * Declares a chainable renderer: each option method returns an XdMarkupRender, and
 * getMentionedEntities collects mentions from raw text.
 */
package jetbrains.youtrack.markup

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.markup.MarkupRender
import jetbrains.youtrack.api.markup.MentionedEntities
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.toXd

interface XdMarkupRender : MarkupRender {

    override fun noJs(): XdMarkupRender

    fun noCSS(): XdMarkupRender

    override fun absoluteLinks(): XdMarkupRender

    override fun markdown(useMarkdown: Boolean): XdMarkupRender

    fun expandStacktraces(expand: Boolean): XdMarkupRender

    override fun useSettingFromCurrentUserProfile(): XdMarkupRender

    override fun getMentionedEntities(rawText: String?): MentionedEntities

    override fun contextIssue(issue: XdIssue?): XdMarkupRender

    /**
     * Converts a raw store entity to XdIssue before delegating; a null entity passes through as a
     * null context issue.
     */
    fun contextIssue(issue: Entity?): XdMarkupRender = this.contextIssue(issue?.toXd<XdIssue>())
}
