/*
 * Lists tags for the logged-in user, ranked by relevance to one project. A query is looked up in
 * the watch folder service's prefix tree. Tags the user may not use are removed, the rest are
 * sorted by the service, and each is wrapped as a Tag entity.
 */
package jetbrains.charisma.persistent.issueFolders

import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.service.watchFolderService
import jetbrains.gap.resource.defaultSecurityFilter
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.security.tagSecurity

import kotlin.sequences.Sequence

open class RelevantTagsResource(val project: XdProject) : XodusRootEntitySequenceResource(gapStoreProvider, XdIssueTag, defaultSecurityFilter) {

    override fun filterAll(query: String?): Sequence<DatabaseEntity> {
        val user = loggedInUser
        val tagsFound = watchFolderService.findTagsInPrefixTree(user, query)
        // A tag stays if permissionBasedTagAccess is set on it or if tagSecurity allows the user
        // to use it.
        val tags = tagsFound.filter { it.permissionBasedTagAccess || tagSecurity.canUse(it) }
        return watchFolderService.sortTagsByRelevance(project, tags, user).asSequence().map { XodusDatabase.wrap(Tag::class.java, it.entity) }
    }
}
