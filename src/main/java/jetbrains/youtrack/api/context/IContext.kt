package jetbrains.youtrack.api.context

import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * What a query or a command is parsed and run for.
 */
interface IContext {
    val currentUser: XdUser

    /**
     * The organizations in which the current user may read users; null when that is not restricted.
     */
    val organizationsWithUserRead: Set<XdOrganization>?

    enum class Activity {
        SUGGESTING_QUERY
    }
}
