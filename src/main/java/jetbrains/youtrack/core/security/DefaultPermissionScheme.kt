package jetbrains.youtrack.core.security

/**
 * The roles (permission groups), users and groups a security sets up at first start.
 */
class DefaultPermissionScheme(
        val permissionGroups: Map<String, PermissionGroupInfo>,
        val users: Map<String, UserInfo>,
        val userGroups: Map<String, UserGroupInfo>,
        private val allUsersGroupPermissionGroup: String
) {
    /**
     * The permission group the all-users group is granted.
     */
    fun getAllUsersGroupPermissionGroup() = allUsersGroupPermissionGroup

    class PermissionGroupInfo(val description: String?, val permissions: List<Permission>)

    class UserInfo(val fullName: String, val password: String, val banned: Boolean, val permissionGroup: String)

    class UserGroupInfo(val description: String?, val addNewUsers: Boolean, val permissionGroup: String)
}
