package jetbrains.charisma.service

import jetbrains.youtrack.core.persistent.XdProjectDocument
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Service

/**
 * The users who took part in documents: their reporters and, for issues, the last updater and the comment authors.
 */
@Service("relevantUserService")
class RelevantUserService {

    /**
     * The users of [documents] whose login or a word of whose visible name begins with [prefix] (case-insensitive);
     * all of them for an empty prefix.
     */
    fun getRelevantUsers(prefix: String, documents: List<XdEntity>): MutableSet<XdUser> {
        val users = LinkedHashSet<XdUser>()
        for (document in documents) {
            (document as? XdProjectDocument)?.let { users.add(it.reporter) }
            if (document is XdIssue) {
                users.add(document.updatedBy)
                document.comments.asSequence().forEach { users.add(it.author) }
            }
        }
        users.retainAll { user ->
            prefix.isEmpty() || user.login.startsWith(prefix, true) || user.visibleName.split(' ').any { it.startsWith(prefix, true) }
        }
        return users
    }
}
