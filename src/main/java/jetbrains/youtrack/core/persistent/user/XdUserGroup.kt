/*
 * Wraps a stored user-group entity in a typed object. Creation and lookup go through
 * UserGroupImpl, and the result is converted with toXd. Groups form a tree through parent and
 * children, and a group can also sit under an XdUserGroupRoot. Counts, aggregated users, roles and
 * access checks are not stored; each call asks mpsType, passing the raw entity.
 */
package jetbrains.youtrack.core.persistent.user

import jetbrains.charisma.persistence.security.UserGroupImpl
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiJsIgnore
import jetbrains.youtrack.core.annotations.ApiKtIgnore
import jetbrains.youtrack.core.annotations.ApiPropertiesContainer
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.security.XdUserRole
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.persistent.XdBaseIssueComment
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.XdSharingSettings

@ApiPropertiesContainer
open class XdUserGroup(entity: Entity) : XdAuthorityHolder(entity) {

    companion object : XdLegacyEntityType<UserGroupImpl, XdUserGroup>() {
        /**
         * Construction happens first, so init runs on a group that already exists and can set or
         * override any field.
         */
        override fun new(init: XdUserGroup.() -> Unit): XdUserGroup {
            return UserGroupImpl.constructor().toXd<XdUserGroup>().apply(init)
        }

        /**
         * With no init given, the group only gets the name passed in.
         */
        fun new(name: String, init: XdUserGroup.() -> Unit = {}): XdUserGroup {
            return UserGroupImpl.constructor(name).toXd<XdUserGroup>().apply(init)
        }

        /**
         * Returns null when no group has that name.
         */
        fun find(name: String): XdUserGroup? {
            return UserGroupImpl.findUserGroup(name)?.toXd()
        }
    }

    /**
     * Names must be unique and are stored untrimmed, so " A" and "A" count as different names.
     * When no name is set, the default is the all-users group name in the current locale.
     */
    var name by xdRequiredStringProp(
            unique = true, trimmed = false,
            default = { _, _ -> UserGroupImpl.getAllUsersGroupNameInLocale() }
    )
    var description by xdStringProp()
    val users by xdLink0_N(XdUser::groups)

    /**
     * As aggregation children, these groups are deleted together with their parent.
     */
    val children: XdMutableQuery<XdUserGroup> by xdChildren0_N(XdUserGroup::parent)
    val parent: XdUserGroup? by xdParent(XdUserGroup::children)
    /**
     * This parent link is separate from parent, so the tree position and the root membership are
     * kept independently.
     */
    val root: XdUserGroupRoot? by xdParent(XdUserGroupRoot::roots)

    var icon by xdLink0_1(XdPersistentFile)
    val groupRoles by xdChildren0_N(XdUserRole::userGroup)

    /**
     * Visible read-only in workflow scope and hidden from the Kotlin and JS APIs.
     */
    @property:ApiProperty(access = [ApiPropertyAccess(Access.R, ApiScope.WORKFLOW)])
    @property:ApiKtIgnore
    @property:ApiJsIgnore
    val allUsersGroup by xdBooleanProp()

    @property:ApiProperty(access = [ApiPropertyAccess(Access.R, ApiScope.WORKFLOW)])
    @property:ApiKtIgnore
    @property:ApiJsIgnore
    var addNewUser by xdBooleanProp()

    var registeredUsersGroup by xdBooleanProp()

    /**
     * CLEAR on both sides means deleting the group or the issue only removes the link between
     * them.
     */
    val securedIssues: XdMutableQuery<XdIssue> by xdLink0_N(XdIssue::permittedGroup, onTargetDelete = OnDeletePolicy.CLEAR, onDelete = OnDeletePolicy.CLEAR)
    val securedComments by xdLink0_N(XdBaseIssueComment::permittedGroup, onTargetDelete = OnDeletePolicy.CLEAR, onDelete = OnDeletePolicy.CLEAR)
    val securedAttachments by xdLink0_N(XdIssueAttachment::permittedGroup, onTargetDelete = OnDeletePolicy.CLEAR, onDelete = OnDeletePolicy.CLEAR)

    val teamProjects by xdLink0_N(XdProject::team)

    /**
     * FAIL makes deleting a group fail while sharing settings still point to it.
     */
    val sharedFolderSettings by xdLink0_N(XdSharingSettings::userGroup, onTargetDelete = OnDeletePolicy.CLEAR, onDelete = OnDeletePolicy.FAIL)

    val userCount: Long
        get() = mpsType.getUsersCount(entity)

    /**
     * Also includes users from child groups, not just direct members.
     */
    val aggregatedUsers: XdQuery<XdUser>
        get() = mpsType.getUsersIncludingChildrenGroups(entity).asQuery(XdUser)

    val userRoles: XdQuery<XdUserRole>
        get() = mpsType.getUserRoles(entity).asQuery(XdUserRole)

    /**
     * The default user is taken when each call is made, not once.
     */
    fun isAccessible(operation: Operation, user: XdUser = xdLoggedInUser): Boolean {
        return mpsType.isAccessible(operation, user.entity, entity)
    }
}
