/*
 * Seeds and repairs the security model. It creates roles, users and groups from a
 * DefaultPermissionScheme, creates or restores the root administrator, and lazily caches the root
 * and guest entities. initPermissionScheme runs three steps in order: it adds missing roles, then
 * creates users, then creates groups, but groups only while the all-users group has no granted
 * roles. Every grant goes through an InternalPermissionManager looked up from ServiceLocator when
 * the object is built. flush() is called after each created or updated entity so that later steps
 * see the stored data.
 */
package jetbrains.youtrack.security

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.persistence.security.InternalPermissionManager
import jetbrains.charisma.persistent.isReadonly
import jetbrains.charisma.persistent.xdAllUsersGroup
import jetbrains.charisma.watchfolder.savedQueriesProvider
import jetbrains.exodus.core.crypto.MessageDigestUtil
import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.pojo.api.authority.profile.LoginUtils
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.UserGroupRootImpl
import jetbrains.charisma.persistence.user.UserImpl
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.DefaultPermissionScheme
import jetbrains.youtrack.core.security.DefaultRole
import jetbrains.youtrack.core.security.Security
import jetbrains.youtrack.persistent.markAsRoot
import jetbrains.youtrack.core.persistent.user.XdRole
import kotlin.collections.emptyList
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.toXd
import mu.KLogging

abstract class BaseSecurity : Security {

    /**
     * Cache filled by the root getter and by restoreRoot; nothing else clears it.
     */
    private var rootEntity: Entity? = null
    private var guestEntity: Entity? = null
    /**
     * Resolved during construction, so the bean must be available before a subclass is
     * instantiated.
     */
    private val internalPermissionsManager: InternalPermissionManager = ServiceLocator.getBean("internalPermissionsManager") as InternalPermissionManager

    override fun addUserToUserGroup(user: Entity, group: Entity) {
        val xdGroup = group.toXd<XdUserGroup>()
        // Membership calls on the all-users group are ignored; only ordinary groups change.
        if (!xdGroup.allUsersGroup) {
            xdGroup.users.add(user.toXd())
        }
    }

    override fun removeUserFromUserGroup(user: Entity, group: Entity) {
        val xdGroup = group.toXd<XdUserGroup>()
        if (!xdGroup.allUsersGroup) {
            xdGroup.users.remove(user.toXd())
        }
    }

    /**
     * Stores the password as a SHA-256 digest and sets email and Jabber only when the
     * configuration value is non-empty. It grants SYSTEM_ADMIN, flushes, subscribes saved queries,
     * marks the user as root and flushes again.
     */
    protected fun doCreateRoot(login: String, password: String, fullName: String): Entity {
        // called for its side effect before the user is created
        UserGroupRootImpl.getAllUsersGroup()
        val root = XdUser.new {
            this.login = login
            this.fullName = fullName
            this.password = MessageDigestUtil.sha256(password)
        }
        val rootEmail = ConfigurationParameter.getParameter("root.email")
        if (!rootEmail.isNullOrEmpty()) {
            root.email = rootEmail
        }
        val rootJabber = ConfigurationParameter.getParameter("root.jabber")
        if (!rootJabber.isNullOrEmpty()) {
            root.jabberAccountName = rootJabber
        }

        internalPermissionsManager.grantPermissionsToUser(DefaultRole.SYSTEM_ADMIN.getName(), root.entity, DefaultRole.SYSTEM_ADMIN.permissions, emptyList())
        flush()
        savedQueriesProvider.subscribe(root)
        root.markAsRoot()
        flush()
        logger.debug("Created user '$login'")
        return root.entity
    }

    /**
     * An existing user with the same login is reused, not duplicated. Its banned flag is still
     * overwritten from the scheme.
     */
    protected fun createUsers(dps: DefaultPermissionScheme, permissionGroups: Map<String, DefaultPermissionScheme.PermissionGroupInfo>) {
        for ((login, info) in dps.users) {
            var user = XdUser.allUsers.query(XdUser::login eq login).firstOrNull()
            if (user == null) {
                // called for its side effect before the user is created
                UserGroupRootImpl.getAllUsersGroup()
                user = XdUser.new {
                    this.login = login
                    this.fullName = info.fullName
                    this.password = MessageDigestUtil.sha256(info.password)
                }
                logger.debug("Created user '$login'")
            }
            user.banned = info.banned
            // If the user's permission group is not among the scheme's groups, the user is created
            // with no grant.
            if (permissionGroups.containsKey(info.permissionGroup)) {
                internalPermissionsManager.grantPermissionsToUser(info.permissionGroup, user.entity, permissionGroups[info.permissionGroup]?.permissions, emptyList())
            }
            flush()
        }
    }

    protected fun createUserGroups(dps: DefaultPermissionScheme, permissionGroups: Map<String, DefaultPermissionScheme.PermissionGroupInfo>) {
        val allUsersGroup = UserGroupRootImpl.getAllUsersGroup()
        val allUsersGroupPermissionsGroup = dps.getAllUsersGroupPermissionGroup()
        if (permissionGroups.containsKey(allUsersGroupPermissionsGroup)) {
            // The all-users group gets its permissions only when its configured permission-group
            // name is present in the map.
            internalPermissionsManager.grantPermissionsToGroup(allUsersGroupPermissionsGroup, allUsersGroup, permissionGroups[allUsersGroupPermissionsGroup]?.permissions, emptyList())
        }
        for ((name, info) in dps.userGroups) {
            var ug = XdUserGroup.find(name)
            if (ug == null) {
                ug = XdUserGroup.new(name)
            }
            ug.description = info.description
            ug.addNewUser = info.addNewUsers
            // Permissions are read from dps.permissionGroups without a presence check, so an
            // unknown name passes null permissions.
            internalPermissionsManager.grantPermissionsToGroup(info.permissionGroup, ug.entity, dps.permissionGroups[info.permissionGroup]?.permissions, emptyList())
            flush()
        }
    }

    /**
     * Roles are matched by name; an existing role keeps its description and permissions unchanged.
     */
    override fun initPermissionScheme(dps: DefaultPermissionScheme) {
        val permissionGroups = dps.permissionGroups
        for ((rname, info) in permissionGroups) {
            var role = XdRole.query(XdRole::name eq rname).firstOrNull()
            if (role == null) {
                role = XdRole.new {
                    this.name = rname
                }
                role.description = info.description
                for (p in info.permissions) {
                    role.addPermission(p)
                }
                flush()
            }
        }

        createUsers(dps, permissionGroups)
        // Once the all-users group holds a role, later runs skip group setup entirely. For
        // example, a second call after a grant at the all-users step creates no groups.
        if (xdAllUsersGroup.grantedRoles.isEmpty) {
            createUserGroups(dps, permissionGroups)
        }
    }

    /**
     * Does nothing if any user already has this login, whether or not that user is root.
     */
    override fun createRoot(login: String, password: String, fullname: String) {
        if (XdUser.allUsers.query(XdUser::login eq login).isEmpty) {
            doCreateRoot(login, password, fullname)
        }
    }

    /**
     * Looked up inside a transaction on first use. If no root exists, checkNotNull throws
     * IllegalStateException, and the next access tries again because null is not cached.
     */
    override val root: Entity get() {
        if (rootEntity == null) {
            transactional {
                rootEntity = UserImpl.findRoot()
            }
        }
        return checkNotNull(rootEntity) { "root is not created" }
    }

    override val guest: Entity get() {
        if (guestEntity == null) {
            // Found by the fixed login "guest", outside any transactional block; a missing guest
            // throws and is retried on the next access.
            val user = XdUser.query(XdUser::login eq "guest").firstOrNull()
            guestEntity = user?.entity
        }
        return checkNotNull(guestEntity) { "guest is not created" }
    }

    /**
     * In read-only mode it only logs an error. Otherwise it frees the login, creates root if
     * absent, resets login, password and ban, and grants SYSTEM_ADMIN.
     */
    override fun restoreRoot(login: String, password: String) {
        if (isReadonly) {
            logger.error("Attempt to restore root in read-only mode")
            return
        }
        var root = UserImpl.findRoot()?.toXd<XdUser>()
        // Renames any other holder of the login before root takes it, so the login cannot end up
        // on two users; the flush stores that rename first.
        ensureUserCanTakeLogin(login, root)
        flush()
        if (root == null) {
            root = XdUser.new {
                this.login = login
                this.fullName = login
                this.markAsRoot()
            }
        }
        // Updates the cache so the root getter returns this user without another lookup.
        this.rootEntity = root.entity
        root.login = login
        root.password = MessageDigestUtil.sha256(password)
        root.banned = false
        internalPermissionsManager.grantPermissionsToUser(
            DefaultRole.SYSTEM_ADMIN.getName(),
            root.entity,
            DefaultRole.SYSTEM_ADMIN.permissions,
            emptyList()
        )
    }

    private fun ensureUserCanTakeLogin(login: String, user: XdUser?) {
        // With a null user, user?.login is null and differs from login, so any current owner is
        // renamed. When the user already has the login, nothing changes.
        if (user?.login != login) {
            val currentLoginOwner = XdUser.allUsers.query(XdUser::login eq login).firstOrNull()
            if (currentLoginOwner != null) {
                currentLoginOwner.login = LoginUtils.generate(login)
            }
        }
    }

    companion object: KLogging()
}
