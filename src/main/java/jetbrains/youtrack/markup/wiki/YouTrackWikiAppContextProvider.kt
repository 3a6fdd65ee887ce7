/*
 * Maps the issue ids, user logins, attachment names and commit hashes found in wiki markup to
 * adapters or links, checking them against the current user. Issue adapters returned by
 * getIssueById are what getAttachmentByName and getVcsLink cast back to reach the underlying
 * XdIssue. RTL support and issue list URLs come from application services.
 */
package jetbrains.youtrack.markup.wiki

import jetbrains.charisma.keyword.issue.issueIdCache
import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.persistent.currentUser
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.service.issueListUrlProvider
import jetbrains.charisma.service.userFilterService
import jetbrains.charisma.wiki.WikiAppContextProvider
import jetbrains.charisma.wiki.WikiAttachmentAdapter
import jetbrains.charisma.wiki.WikiIssueAdapter
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import jetbrains.youtrack.persistent.XdDraftComment
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.attachments
import jetbrains.youtrack.persistent.security.issueAttachmentSecurityService
import jetbrains.youtrack.persistent.security.issueSecurityService
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.toXd

class YouTrackWikiAppContextProvider : WikiAppContextProvider {

    override val isRtlEnabled: Boolean
        get() = xdApplicationMetaData.rtlEnabled

    override fun getIssueListUrlUrl(query: String?): String = issueListUrlProvider.getUrl(query)

    /**
     * Returns null for a null id, an id the cache cannot resolve, or an issue the current user
     * cannot read.
     */
    override fun getIssueById(id: String?): WikiIssueAdapter? {
        if (id == null) {
            return null
        }
        val entity: Entity? = issueIdCache.fromId(id, true)
        if (entity == null) {
            return null
        }
        // Yields null when there is no current user, so anonymous lookups resolve nothing.
        return currentUser.get()?.let { user ->
            if (issueSecurityService.isAccessible(entity, Operation.READ, user)) YouTrackWikiIssueAdapter(entity.toXd<XdIssue>()) else null
        }
    }

    override fun getUserByLogin(login: String): YouTrackWikiUserAdapter? {
        return userFilterService.searchGreedyByLogin(login)?.let { YouTrackWikiUserAdapter(it) }
    }

    /**
     * Looks among the issue's own attachments first and falls back to the current user's draft
     * comment only if none survive the permission filter.
     */
    override fun getAttachmentByName(issue: WikiIssueAdapter?, name: String?): WikiAttachmentAdapter? {
        if (issue == null || name == null) {
            return null
        }
        // Callers must pass a YouTrackWikiIssueAdapter; any other implementation makes this cast
        // throw.
        val yur = issue as YouTrackWikiIssueAdapter
        // Matches the name exactly, then lets applyPermissions narrow the result to attachments
        // the caller may see.
        var entities = issueAttachmentSecurityService.applyPermissions(yur.issue.attachments.filter { it.name.eq(name) }.entityIterable)
        if (entities.isEmpty()) {
            // Fall back to attachments of the current user's draft comment on this issue
            val draftComment = XdDraftComment
                    .filter { it.issue.eq(yur.issue) }
                    .filter { it.owner.eq(xdLoggedInUserOrNull) }.firstOrNull()
            if (draftComment != null) {
                entities = draftComment.attachments.filter { it.name.eq(name) }.entityIterable
            }
        }

        // If several attachments share the name, the first one returned by the iterable wins.
        val attach = entities.firstOrNull()?.let { it.toXd<XdIssueAttachment>() }
        return attach?.let { YouTrackWikiAttachmentAdapter(it) }
    }

    /**
     * Returns null for null arguments or when no registered link provider has an accessible
     * processor for the issue.
     */
    override fun getVcsLink(issue: WikiIssueAdapter?, hash: String?): String? {
        if (issue == null || hash == null) {
            return null
        }
        val adapter = issue as YouTrackWikiIssueAdapter
        // Bean name is the class's simple name with a lowercase first letter
        val holder = (WikiLinkProviderHolder::class.java).simpleName.let { ServiceLocator.getBean(it.take(1).toLowerCase() + it.drop(1)) as WikiLinkProviderHolder }
        // Providers are tried in list order, and the first that accepts the issue builds the link.
        val processor = holder.linkProviders.find { it.hasAccessibleProcessor(adapter.issue) }
        return processor?.createLink(hash, adapter.issue)
    }
}
