package jetbrains.youtrack.core.security

import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * Keeps the user the current thread acts for: the server principal of the request or job, and
 * temporary principals stacked over it.
 */
interface PrincipalManager {
    fun setServerPrincipal(user: XdUser)

    fun unsetServerPrincipal()

    fun getPrincipal(): XdUser?

    fun setTemporaryServerPrincipal(user: XdUser?)

    fun unsetTemporaryServerPrincipal(): XdUser?
}
