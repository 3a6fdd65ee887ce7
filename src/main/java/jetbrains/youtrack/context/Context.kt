package jetbrains.youtrack.context

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.getSecurity
import kotlinx.dnq.query.isEmpty

/**
 * What a command and a search share: the user they run for and the organizations in which that
 * user may read users.
 */
abstract class Context(override val currentUser: XdUser) : IContext {

    /**
     * Computed on first read and kept for the life of the context.
     */
    override val organizationsWithUserRead: Set<XdOrganization>? by lazy(LazyThreadSafetyMode.NONE) {
        getUserReadOrganizations()
    }

    /**
     * Null means no restriction: there are no organizations, or the user may read users in the
     * global scope. Otherwise these are the organizations of the projects where the user may read
     * users, possibly none.
     */
    fun getUserReadOrganizations(): Set<XdOrganization>? {
        if (XdOrganization.all().isEmpty) return null
        val security = getSecurity()
        if (security.hasPermissionInGlobalProject(currentUser.entity, Permission.READ_USER)) return null
        return security.getProjectsUnordered(currentUser, Permission.READ_USER, false).mapNotNullTo(HashSet()) { it.organization }
    }
}
