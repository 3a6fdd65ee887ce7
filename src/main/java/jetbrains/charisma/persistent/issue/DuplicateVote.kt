/*
 * REST-public record of a user's duplicate vote on an issue; its id is the user's id, or empty
 * with no user, and it is always accessible.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
open class DuplicateVote(open val user: User? = null, open val issue: Issue? = null) : Entity() {
    override val id: String
        get() = user?.id ?: ""

    override fun isAccessible(): Boolean {
        return true
    }
}
