/*
 * Exposes a POST endpoint that renders submitted markup text and sends back the result. The
 * request body is changed in place: its text is replaced by the rendered output, with the issue
 * used as context only when the caller can see it.
 */
package jetbrains.charisma.persistent.issue

import javax.ws.rs.BadRequestException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces

import jetbrains.charisma.persistent.IssueComment
import jetbrains.youtrack.api.service.markupRenderFactory
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.gaprest.db.util.findSecured
import jetbrains.charisma.persistent.Issue
import org.springframework.stereotype.Component

@Component
@Path("wikify")
@Produces("application/json")
class WikifyResource : Resource<IssueComment> {
    @POST
    fun wikify(source: WikificationSource?): Entity {
        // A missing body yields HTTP 400.
        if (source == null) throw BadRequestException()
        val render = markupRenderFactory.createBuilder()
        // Only issues the current user may see are used as rendering context
        val xdIssue = source.issue?.let { it.findSecured<Issue>()?.xdEntity }
        // Script output is turned off, and the current user's profile settings apply.
        source.text = render
                .contextIssue(xdIssue)
                .markdown(source.usesMarkdown)
                .noJs()
                .useSettingFromCurrentUserProfile()
                .render(source.text)
        return source
    }
}
