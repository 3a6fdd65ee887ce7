package jetbrains.charisma.persistent

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.issue.XdIssue

/**
 * The counterpart of an issue in an external system, as its links provider describes it.
 */
@RestPublic
class ExternalIssue(private val xdIssue: XdIssue, private val provider: ExternalIssueLinksProvider) : Entity() {
    override val id: String
        get() = xdIssue.entity.toIdString()

    val name: String
        get() = provider.name

    val url: String?
        get() = provider.getIssueUrl(xdIssue)

    val key: String?
        get() = provider.getIssueKey(xdIssue)

    /** No provider describes the external issue. */
    val description: String?
        get() = null
}
