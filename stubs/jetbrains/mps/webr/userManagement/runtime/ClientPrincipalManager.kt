// Stands in for the old web framework's user management (outside code), written from this project's callers.
package jetbrains.mps.webr.userManagement.runtime

/** Turns a principal into the value of the sign-in cookie and back. */
interface ClientPrincipalManager {
    fun toCookieString(principal: Any?): String
    fun fromCookieString(cookieValue: String?): Any?
}
