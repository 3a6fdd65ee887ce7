package jetbrains.charisma.persistent

import jetbrains.charisma.persistent.issueFolders.Tag
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.canTagUntagIssue
import kotlinx.dnq.query.asSequence
import javax.ws.rs.ForbiddenException

/**
 * The tags of [issue] that the current user can see; tagging and untagging need the right to use the tag on it.
 */
class TagsCollection(source: DatabaseEntity, name: String, oppositeName: String, type: Class<out Tag>?, private val issue: Issue) :
    TagsIterable(source, name, oppositeName, type) {

    override fun assertCanTagUntag(element: XdIssueTag) {
        if (!element.canTagUntagIssue(issue.xdEntity)) throw ForbiddenException()
    }

    override val allTags: List<XdIssueTag>
        get() = issue.xdEntity.tags.asSequence().filter { isAccessible(it) }.toList()
}
