package jetbrains.charisma.persistent

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.rest.RestPublic

/**
 * An issue, or a comment of it, that mentions an issue or an article.
 */
@RestPublic
class MentionedIn(val issue: Issue, val comment: IssueComment? = null) : Entity() {
    override val id: String
        get() = comment?.id ?: issue.id
}
