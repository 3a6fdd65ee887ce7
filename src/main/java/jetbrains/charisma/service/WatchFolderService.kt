package jetbrains.charisma.service

import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.tagTreeKey
import jetbrains.charisma.persistent.issueFolders.filterBy
import jetbrains.charisma.persistent.usages.tagUsagesCache
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.security.tagSecurity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import org.springframework.stereotype.Service

/**
 * Finds the tags a user may read: by a part of their name, by the words their names begin with, and in the order of
 * their use in a project.
 */
@Service("watchFolderService")
class WatchFolderService {

    /**
     * The readable tags whose names contain [query] (case-insensitive); all readable tags for a blank query.
     */
    fun findTags(user: XdUser, query: String?): Sequence<XdIssueTag> =
            tagSecurity.filterReadAccessible(XdIssueTag.all(), user).filterBy(query?.takeIf { it.isNotBlank() })

    /**
     * The readable tags a word of whose name begins with the words of [query], as the tag tree holds them; all
     * readable tags for a blank query.
     */
    fun findTagsInPrefixTree(user: XdUser, query: String?): List<XdIssueTag> {
        val found = prefixTrees.read(tagTreeKey) { it.findByWords(query) } ?: return findTags(user, null).toList()
        return found.distinct().filter { tagSecurity.canReadIgnoreUpdateUser(it, user) }
    }

    /**
     * The tags most used on the issues of [project] first; unused ones and ties by name.
     */
    fun sortTagsByRelevance(project: XdProject, tags: List<XdIssueTag>, user: XdUser): List<XdIssueTag> =
            tags.sortedWith(compareByDescending<XdIssueTag> { tagUsagesCache.getUsage(it, project) ?: 0 }.thenBy { it.name })

    /**
     * The tags of [tags] that [user] may read.
     */
    fun applyTagPermissions(tags: XdQuery<XdIssueTag>, user: XdUser = loggedInUser): XdQuery<XdIssueTag> =
            tagSecurity.filterReadAccessible(tags, user).map { it.entity }.asIterable().asQuery(XdIssueTag)
}
