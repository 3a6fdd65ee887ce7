// Stands in for the old web framework's user management (outside code), written from this project's callers.
package jetbrains.mps.webr.userManagement.runtime

import java.util.LinkedList
import jetbrains.mps.webr.runtime.util.DomainUtil
import jetbrains.youtrack.spring.controller.BaseApplication

/**
 * The principal is kept in the session field [principalName], with [loggedInName] marking a
 * signed-in session; temporary principals stack up per thread and win over the session's.
 */
open class PrincipalManagerImpl : PrincipalManager {
    var principalName: String = "webr.userManagement.PRINCIPAL"
    var loggedInName: String = "webr.userManagement.LOGGED_IN"

    private var clientPrincipalManager: ClientPrincipalManager? = null
    private val temporaryPrincipals = ThreadLocal.withInitial { LinkedList<Any?>() }

    open fun setClientPrincipalManager(clientPrincipalManager: ClientPrincipalManager) {
        this.clientPrincipalManager = clientPrincipalManager
    }

    open fun getPrincipal(): Any? {
        val temporary = temporaryPrincipals.get()
        if (temporary.isNotEmpty()) return temporary.first
        return if (BaseApplication.isInsideRequestProcessing()) BaseApplication.getSessionField(principalName) else null
    }

    open fun setServerPrincipal(principal: Any?) {
        BaseApplication.setSessionField(principalName, principal)
        BaseApplication.setSessionField(loggedInName, principal != null)
    }

    override fun unsetServerPrincipal() {
        BaseApplication.setSessionField(principalName, null)
        BaseApplication.setSessionField(loggedInName, null)
    }

    /** Writes the cookie that signs the user in again, for the server's domain. */
    override fun setClientPrincipal(userPrincipal: Any?) {
        val value = if (userPrincipal == null) null else clientPrincipalManager?.toCookieString(userPrincipal)
        val domain = DomainUtil.getDomainPattern(BaseApplication.getRequest()?.serverName)
        BaseApplication.setCookieField(principalName, value, domain)
    }

    override fun setTemporaryServerPrincipal(userPrincipal: Any?) {
        temporaryPrincipals.get().addFirst(userPrincipal)
    }

    override fun unsetTemporaryServerPrincipal(): Any? {
        val temporary = temporaryPrincipals.get()
        if (temporary.isNotEmpty()) temporary.removeFirst()
        return getPrincipal()
    }
}
