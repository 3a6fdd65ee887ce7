/*
 * Wraps a stored user entity with Xodus-DNQ property and link delegates, and hands nearly all
 * behaviour to mpsType, always passing the wrapped entity: display names, the guest/system/service
 * checks, permission and group checks, draft comments and registration. Most open members can be
 * overridden by subclasses, while the link delegates define what happens to related tags, issues,
 * drafts, watch rules and API keys when either side is deleted. The companion is the entity type:
 * naturalWrap builds wrappers, new registers each user before the caller's initializer runs, and
 * findUser and allUsers go through UserImpl.
 */
package jetbrains.youtrack.core.persistent.user

import jetbrains.charisma.persistence.user.UserImpl
import kotlinx.dnq.query.XdMutableQuery
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.user.XdApiKey
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiDocReturns
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.persistent.security.XdUserRole
import kotlinx.dnq.XdNaturalWrapper
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.toXd
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdStringProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdLongProp
import mu.KLoggable
import mu.KLogger
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.persistent.XdBaseIssueComment
import jetbrains.youtrack.persistent.XdBaseUser
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.XdSearchRequest
import jetbrains.youtrack.persistent.XdUserProfile
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdDraftComment
import jetbrains.youtrack.persistent.XdWatchRule

open class XdUser(entity: Entity) : XdBaseUser(entity) {

    var banned by xdBooleanProp()

    var root by xdBooleanProp()

    var secret by xdStringProp()

    var type by xdLink0_1(XdUserType)

    /**
     * With CLEAR, deleting this user only unsets the owner link on its tags and leaves the tags in
     * place; votedIssues below does the same for votes.
     */
    val tags by xdLink0_N(XdIssueTag::owner, onDelete = OnDeletePolicy.CLEAR)
    val votedIssues: XdMutableQuery<XdIssue> by xdLink0_N(XdIssue::voters, onDelete = OnDeletePolicy.CLEAR)
    val visibleIssues: XdMutableQuery<XdIssue> by xdLink0_N(XdIssue::permittedUser)
    val visibleComments by xdLink0_N(XdBaseIssueComment::permittedUser)
    val visibleAttachments by xdLink0_N(XdIssueAttachment::permittedUser)
    val groups: XdMutableQuery<XdUserGroup> by xdLink0_N(XdUserGroup::users)
    val userRoles by xdLink0_N(XdUserRole::user)

    /**
     * Stored under the database name "draft"; deleting the user also deletes its draft issues
     * (CASCADE), while deleting a draft issue just drops it from this link.
     */
    val draftIssues by xdLink0_N(XdIssue::draftOwner, dbPropertyName = "draft", onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)
    val draftComments by xdLink0_N(XdDraftComment::owner, onDelete = OnDeletePolicy.CASCADE)

    val watchRules by xdLink0_N(XdWatchRule::owner, onDelete = OnDeletePolicy.CASCADE)

    /**
     * Exactly one profile is required, so a user saved without a profile fails the link
     * constraint.
     */
    var profile by xdLink1(XdUserProfile)

    var searchRequest by xdLink0_1(XdSearchRequest)

    /**
     * Computed from the entity on every read and never cached, so changes to login or name show up
     * at once; the same holds for the two names below.
     */
    open val visibleNameWithLogin: String
        get() = mpsType.getVisibleNameWithLogin(this.entity)

    open val visibleNameWithEmail: String
        get() = mpsType.getVisibleNameWithLoginAndEmail(this.entity)

    open val visibleName: String
        get() = mpsType.getVisibleName(this.entity)

    /**
     * With onTargetDelete FAIL, deleting an API key that is still linked to this user makes the
     * delete fail.
     */
    val apiKeys by xdLink0_N(XdApiKey::owner, onTargetDelete = OnDeletePolicy.FAIL)

    val isGuest
        get() = mpsType.isGuest(this.entity)

    open val isSystem
        get() = mpsType.isSystem(this.entity)

    open val isService
        get() = mpsType.isService(this.entity)

    /**
     * True only for an ordinary account, which is the same as !isSpecial() here; it is open while
     * isSpecial is not, so a subclass can make the two differ.
     */
    open fun hasSearchRequest(): Boolean {
        return !isGuest && !isSystem && !isService
    }

    /**
     * The guest, system and service accounts.
     */
    fun isSpecial(): Boolean = isGuest || isSystem || isService

    val avatarUrl: String
        get() = mpsType.getAvatarUrl(this.entity)

    /**
     * mpsType yields the groups already sorted, and asQuery wraps them as XdUserGroup without
     * re-sorting.
     */
    val visibleGroupsSorted
        get() = mpsType.getVisibleUserGroupsSorted(this.entity).asQuery(XdUserGroup)

    open val userGroupsExcludingAllUserGroups: XdQuery<XdUserGroup>
        get() = mpsType.
                getUserGroupsExcludingAllUsersGroup(this.entity).
                asQuery(XdUserGroup)

    /**
     * Passes false as the create flag, so it returns null when this user has no draft for the
     * issue.
     */
    fun getDraftComment(issue: XdIssue): XdDraftComment? {
        return mpsType.getCommentDraft(
                issue.entity,
                false,
                this.entity
        )?.toXd()
    }

    /**
     * Passes true as the create flag and asserts non-null with !!, so it throws if mpsType still
     * returns null.
     */
    fun getOrCreateDraftComment(issue: XdIssue): XdDraftComment {
        return mpsType.getCommentDraft(
                issue.entity,
                true,
                this.entity
        )!!.toXd()
    }

    /**
     * Asks whether `user` may perform `operation` on this user; the default reads the logged-in
     * user at call time, not once.
     */
    open fun isAccessible(operation: Operation, user: XdUser = xdLoggedInUser): Boolean {
        return mpsType.isAccessible(operation, user.entity, this.entity)
    }

    /**
     * Every given project is mapped to its entity in order, so calling with no projects passes an
     * empty list.
     */
    open fun hasPermissionInProject(permission: Permission, vararg project: XdProject): Boolean {
        return mpsType.hasPermissionInAllProject(permission, project.map { it.entity }, this.entity)
    }

    /**
     * A null project picks the mpsType overload without a project argument rather than passing
     * null on.
     */
    fun hasPermission(entityType: String, operation: Operation, project: XdProject? = null): Boolean {
        return if (project != null )
            mpsType.hasPermission(entityType, operation, project.entity, this.entity)
        else
            mpsType.hasPermission(entityType, operation, this.entity)
    }

    open fun hasPermission(permission: Permission): Boolean {
        return mpsType.hasPermission(permission, this.entity)
    }

    open fun hasPermission(persistentClassName: String, operation: Operation): Boolean {
        return mpsType.hasPermission(
                persistentClassName,
                operation,
                this.entity
        )
    }

    // Exposed to the JVM as a second getUserRoles() that returns the in-memory roles
    @get:JvmName("getUserRoles")
    val userRolesInMemory: Iterable<XdUserRole>
        get() = mpsType.getUserRolesInMemory(this.entity).map { it.toXd<XdUserRole>() }

    fun fixLogin() {
        return mpsType.fixLogin(this.entity)
    }

    open fun isInGroup(group: XdUserGroup): Boolean {
        return mpsType.isInGroup(group.entity, this.entity)
    }

    /**
     * Workflow-API form that takes a group name instead of an entity, and passes a null name
     * through unchanged.
     */
    @ApiMethod(scopes = [ApiScope.WORKFLOW])
    @ApiDoc("Checks whether the user is a member of the specified group.")
    @ApiDocReturns("If the user is a member of the specified group, returns `true`.")
    fun isInGroup(@ApiDoc("The name of the group to check for.") groupName: String?): Boolean {
        return mpsType.isInGroup(groupName, this.entity)
    }

    /**
     * Published to the plugin API under the name addToGroup, while Kotlin callers use addGroup.
     */
    @ApiMethod(name = "addToGroup", scopes = [ApiScope.PLUGIN])
    fun addGroup(group: XdUserGroup) {
        mpsType.addGroup(group.entity, this.entity)
    }

    fun removeGroup(group: XdUserGroup) {
        mpsType.removeGroup(group.entity, this.entity)
    }

    fun register() {
        mpsType.register(this.entity)
    }

    companion object : XdLegacyEntityType<UserImpl, XdUser>(), XdNaturalWrapper, KLoggable {
        val securityLogger: KLogger = logger("security")

        override val logger: KLogger = logger()

        /**
         * Returns null when UserImpl finds no user for the login.
         */
        fun findUser(login: String): XdUser? {
            return UserImpl.findUser(login)?.toXd()
        }

        override fun naturalWrap(entity: Entity): XdUser {
            return XdUser(entity)
        }

        // every new user is registered before the caller's initializer runs
        override fun new(init: XdUser.() -> Unit): XdUser {
            return super.new {
                this.register()
                init(this)
            }
        }

        /**
         * A getter, so every read builds a fresh query over UserImpl.all().
         */
        val allUsers get() = UserImpl.all().asQuery(this)
    }

    var registered by xdLongProp()
}
