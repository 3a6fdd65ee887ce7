// Stands in for the old web framework's user management (outside code), written from this project's callers.
package jetbrains.mps.webr.userManagement.runtime

/** Keeps who is signed in: in the session, in a cookie, and for a while on the current thread. */
interface PrincipalManager {
    fun unsetServerPrincipal()
    fun setClientPrincipal(userPrincipal: Any?)
    fun setTemporaryServerPrincipal(userPrincipal: Any?)
    /** Drops the latest temporary principal and returns the one now in effect. */
    fun unsetTemporaryServerPrincipal(): Any?
}
