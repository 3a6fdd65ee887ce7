package jetbrains.youtrack.markup

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.service.MarkupRender
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.toXd

interface XdMarkupRender : MarkupRender {

    fun noJs(): XdMarkupRender

    fun noCSS(): XdMarkupRender

    fun absoluteLinks(): XdMarkupRender

    fun markdown(useMarkdown: Boolean): XdMarkupRender

    fun expandStacktraces(expand: Boolean): XdMarkupRender

    fun useSettingFromCurrentUserProfile(): XdMarkupRender

    fun getMentionedEntities(rawText: String?): MentionedEntities

    fun contextIssue(issue: XdIssue?): XdMarkupRender

    /**
     * A null entity is passed on as a null issue.
     */
    fun contextIssue(issue: Entity?): XdMarkupRender = this.contextIssue(issue?.toXd<XdIssue>())
}
