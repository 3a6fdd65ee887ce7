/*
 * Resolves an issue by its readable id through the shared IssueIdCache, letting the cache query
 * the store on a miss; a null id returns null without touching the cache.
 */
package jetbrains.charisma.service

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.service.IssueByIdProvider
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.toXd
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("issueByIdProvider")
@LocalScoped
class IssueByIdProviderImpl : IssueByIdProvider {

    @Autowired
    lateinit var issueIdCache: IssueIdCache

    override fun getIssueById(id: String?): XdIssue? {
        return if (id == null) null else issueIdCache.fromId(id, true)?.toXd()
    }

    /**
     * True for any id with exactly one hyphen; neither part is checked further.
     */
    fun matchesIdPattern(id: String): Boolean {
        return issueIdCache.matchPattern(id) != null
    }
}
