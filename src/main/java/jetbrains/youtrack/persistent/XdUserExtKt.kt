/*
 * Extends the user entity with persistent links to tags, votes, restricted comments and
 * attachments, drafts, watch rules, a profile, a search request, a star tag and a pin box, each
 * with a delete policy that says whether linked data is cleared or removed. It also adds helpers
 * that derive what a user sees or holds: visible groups, avatar URL, effective roles and timezone.
 * Group membership changes go through the security service, and root marking demotes every other
 * root before promoting. A query helper splits users by ban status.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.service.DefaultAvatarUrlHolder
import jetbrains.charisma.service.SystemUserAvatarUrlHolder
import jetbrains.charisma.service.userProfileService
import jetbrains.exodus.core.dataStructures.hash.HashSet
import jetbrains.exodus.query.IterableDecorator
import jetbrains.youtrack.config.ringConfig
import jetbrains.youtrack.config.ringUrls
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiDocReturns
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.app.XdWidget
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdAssignedRole
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.user.XdUserGroupRoot
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.plus
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import org.joda.time.DateTimeZone

val XdUser.tags: XdMutableQuery<XdIssueTag> by xdLink0_N(XdIssueTag::owner, onDelete = OnDeletePolicy.CLEAR)

val XdUser.votedIssues: XdMutableQuery<XdIssue> by xdLink0_N(XdIssue::voters, onDelete = OnDeletePolicy.CLEAR)

val XdUser.visibleComments: XdMutableQuery<XdBaseIssueComment> by xdLink0_N(XdBaseIssueComment::permittedUser,
        onTargetDelete = OnDeletePolicy.CLEAR)

val XdUser.visibleAttachments: XdMutableQuery<XdIssueAttachment> by xdLink0_N(XdIssueAttachment::permittedUser,
        onTargetDelete = OnDeletePolicy.CLEAR)

/**
 * CASCADE on the owning side deletes the user's drafts together with the user, unlike the CLEAR
 * links above, which only drop the link.
 */
val XdUser.draftComments: XdMutableQuery<XdDraftComment> by xdLink0_N(XdDraftComment::owner,
        onDelete = OnDeletePolicy.CASCADE)

val XdUser.watchRules: XdMutableQuery<XdWatchRule> by xdLink0_N(XdWatchRule::owner,
        onDelete = OnDeletePolicy.CASCADE)

val XdWidget.collapsedForUsers: XdMutableQuery<XdUserProfile> by xdLink0_N(XdUserProfile::collapsedWidgets,
        onTargetDelete = OnDeletePolicy.CLEAR)

/**
 * xdLink1 makes the profile a required link, so every stored user must have one.
 */
var XdUser.profile: XdUserProfile by xdLink1(XdUserProfile)

/**
 * The extension getter for profile already compiles to a static getProfile(XdUser), so this
 * function needs another JVM name to avoid a clash.
 */
@JvmName("getProfileOf")
fun getProfile(user: XdUser): XdUserProfile = user.profile

var XdUser.searchRequest: XdSearchRequest? by xdLink0_1(XdSearchRequest)

/**
 * The all-users group always comes first. With READ_USERGROUP, every other group passing a
 * per-group READ check is listed, sorted by name in memory. Without it, only the user's own groups
 * are listed, sorted by the query.
 */
val XdUser.visibleGroupsSorted: XdQuery<XdUserGroup>
    get() {
        val allUserGroups = XdUserGroupRoot.allUserGroups
        return if (security.hasPermission(this, Permission.READ_USERGROUP)) {
            val visibleGroups = XdUserGroup.all().asIterable().filter { !it.allUsersGroup && it.isAccessible(Operation.READ, this) }.sortedBy { it.name }
            // If no group passes the filter, a typed empty query is returned instead of wrapping
            // an empty list.
            val visibleGroupsQuery = if (visibleGroups.isEmpty()) {
                XdUserGroup.emptyQuery()
            } else {
                XdUserGroup.all().query(IterableDecorator(visibleGroups.map { it.entity }))
            }
            allUserGroups + visibleGroupsQuery
        } else {
            allUserGroups + userGroupsExcludingAllUserGroups.sortedBy(XdUserGroup::name)
        }
    }

/**
 * Precedence runs system user, then the Ring hub avatar when Ring is enabled, then the default
 * avatar bean.
 */
val XdUser.avatarUrl: String
    get() = when {
        isSystem -> (ServiceLocator.getBean("systemUserAvatarUrl") as SystemUserAvatarUrlHolder).url
        ringConfig.isEnabled -> ringUrls.getHubUserAvatarUrl(this)
        else -> (ServiceLocator.getBean("defaultAvatarUrl") as DefaultAvatarUrlHolder).url
    }

/**
 * If the user is already root, nothing happens. Otherwise each current root is demoted and logged
 * before this user is promoted, so at most one root remains.
 */
fun XdUser.markAsRoot() {
    if (!root) {
        XdUser.query(XdUser::root eq true).asSequence().forEach {
            it.root = false

            XdUser.securityLogger.info("User ${it.visibleNameWithLogin} is no longer root")
        }

        root = true

        XdUser.securityLogger.info("User ${this@markAsRoot.visibleNameWithLogin} is now root")
    }
}

/**
 * Effective roles are the union of directly granted roles, the roles of each group the user
 * belongs to and the all-users group's roles. The HashSet keeps a role reached by several paths
 * only once.
 */
fun XdUser.getUserRoles(): Iterable<XdAssignedRole> {
    // A trace entry with a Throwable records the caller's stack each time this costly call runs.
    XdUser.logger.trace("Slow method getUserRolesInMemory() called", Throwable())
    val result: MutableSet<XdAssignedRole> = HashSet()
    result.addAll(grantedRoles.asIterable())
    result.addAll(groups.flatMapDistinct(XdUserGroup::grantedRoles).asIterable())
    result.addAll(xdAllUsersGroup.grantedRoles.asIterable())
    return result
}

@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiDoc("Checks whether the user is a member of the specified group.")
@ApiDocReturns("If the user is a member of the specified group, returns `true`.")
fun XdUser.isInGroup(
        @ApiDoc("The name of the group to check for.")
        groupName: String?
): Boolean {
    // A null or unknown group name gives false rather than an error.
    if (groupName == null) return false
    val group = XdUserGroup.find(groupName) ?: return false
    return isInGroup(group)
}

fun XdUser.removeGroup(group: XdUserGroup) {
    security.removeUserFromUserGroup(this, group)
}

@ApiMethod(name = "addToGroup", scopes = [ApiScope.PLUGIN])
fun XdUser.addGroup(group: XdUserGroup) {
    security.addUserToUserGroup(this, group)
}

/**
 * Returns the user's draft for that issue, or null when there is none.
 */
fun XdUser.getDraftComment(issue: XdIssue): XdDraftComment? = draftComments.query(XdDraftComment::issue eq issue).firstOrNull()

/**
 * A null user, such as no current user, falls back to the application-wide timezone.
 */
fun XdUser?.timezone(): DateTimeZone = if (this == null)
    xdApplicationMetaData.timezone
else
    userProfileService.getGeneralUserProfile(this).timeZone


/**
 * The false case uses "ne true" rather than "eq false", so any user whose flag is not true counts
 * as not banned.
 */
fun XdQuery<out XdUser>.filterBanned(banned: Boolean): XdQuery<XdUser> = when (banned) {
    true -> query(XdUser::banned eq true)
    else -> query(XdUser::banned ne true)
}

/**
 * Deleting the referenced tag clears this link instead of blocking the delete.
 */
var XdUser.starTag: XdIssueTag? by xdLink0_1(XdIssueTag, onTargetDelete = OnDeletePolicy.CLEAR)

/**
 * The pin box is deleted together with its owning user.
 */
val XdUser.pinBox: XdPinBox? by xdLink0_1(XdPinBox::owner, onDelete = OnDeletePolicy.CASCADE)
