/*
 * Decides who may read and apply issue tags, extending the watch-folder rules. Reading by access
 * settings checks the permitted groups and users. The user list comes from issueTagCache when it
 * has one. Both target-specific canUse overloads follow the same sequence: system users pass, star
 * tags get special handling, and read access is required. After that, tags with
 * permissionBasedTagAccess defer to update rights on the tag or the target, and other tags fall to
 * the owner and permitted-users check.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.exodus.query.NodeBase
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.article.XdBaseArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.IssueFieldAccess
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.listeners.issueTagCache
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.ne
import org.springframework.stereotype.Component

@Component("tagSecurity")
open class TagSecurity : WatchFolderSecurity<XdIssueTag>() {
    override val xdEntityType: XdEntityType<XdIssueTag> get() = XdIssueTag.Companion

    override fun isReadAllowedByAccessSettings(xdEntity: XdIssueTag, user: XdUser): Boolean {
        return userCan(user, xdEntity.permittedReadUserGroups) {
            // A null from the cache falls back to the stored permittedReadUsers link.
            issueTagCache.getPermittedReadUsers(xdEntity) ?: xdEntity.permittedReadUsers.entityIterable
        }
    }

    fun canUse(tag: XdIssueTag, article: XdBaseArticle, user: XdUser = loggedInUser): Boolean {
        if (user.isSystem) {
            return true
        }
        // Non-system users can never apply a star tag to an article.
        if (starService.isStar(tag)) {
            return false
        }
        if (!isAccessible(tag, Operation.READ, user)) {
            return false
        }
        if (tag.permissionBasedTagAccess) {
            return if (isAccessible(tag, Operation.UPDATE, user)) true
            else article !is XdArticle || security.isAccessible(article, Operation.UPDATE, user)
        }
        return canUse(tag, user)
    }

    fun canUse(tag: XdIssueTag, issue: XdIssue, user: XdUser = loggedInUser): Boolean {
        if (user.isSystem) {
            return true
        }
        // A star tag is allowed once the user can change the issue's watchers, before read access
        // on the tag is even checked.
        if (starService.isStar(tag) && issueSecurity.canUpdateWatchers(issue, user)) {
            return true
        }
        if (!isAccessible(tag, Operation.READ, user)) {
            return false
        }
        if (tag.permissionBasedTagAccess) {
            // Update rights on the tag, or rights to edit the issue's private fields, are enough.
            return isAccessible(tag, Operation.UPDATE, user) || issueSecurity.canUpdateFields(issue, IssueFieldAccess.PRIVATE, user)
        }
        return canUse(tag, user)
    }

    fun canUse(tag: XdIssueTag, user: XdUser = loggedInUser): Boolean {
        // Service users, system users and the tag owner pass without any group or user lookup.
        return user.isService || user.isSystem || user == tag.owner || userCan(user, tag.permittedTagGroups) {
            tag.permittedTagUsers.entityIterable
        }
    }

    override fun getNotOwnFilterNode(user: XdUser): NodeBase = ne(XdIssueTag::owner, user)
}
