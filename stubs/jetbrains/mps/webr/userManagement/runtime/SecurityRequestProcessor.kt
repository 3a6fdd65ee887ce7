// Stands in for the old web framework's user management (outside code), written from this project's callers.
package jetbrains.mps.webr.userManagement.runtime

import java.util.Base64
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory
import jetbrains.mps.webr.runtime.url.RequestUri
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.PrincipalManager
import jetbrains.youtrack.spring.controller.BaseApplication
import jetbrains.youtrack.spring.runtime.ServiceLocator
import webr.framework.controller.requestProcessor.RequestProcessor
import webr.framework.runtime.response.ResponseAction

/**
 * Runs before the other request processors: signs in the sender of Basic credentials (or the
 * guest) for the request through the "principalManager" bean, and refuses stored files and REST
 * calls that are not allowed.
 */
abstract class SecurityRequestProcessor : RequestProcessor {
    override var dependentRequestProcessors: Map<RequestProcessor, String> = emptyMap()

    protected abstract fun doGetGuestPrincipal(): Any?
    protected abstract fun doBasicAuthentication(username: String, password: String): Any?
    abstract fun isRestAllowed(requestUri: RequestUri?): Boolean
    abstract fun allowPersistentFileAccess(requestUri: RequestUri?): Boolean

    override fun isApplicable(requestUri: RequestUri): Boolean = true

    override fun processRequest(requestUri: RequestUri): ResponseAction? {
        val request = BaseApplication.getRequest()
        val header = request.getHeader("Authorization")
        if (header != null && header.startsWith("Basic ", ignoreCase = true)) {
            val credentials = try {
                String(Base64.getDecoder().decode(header.substring("Basic ".length).trim()), Charsets.UTF_8)
            } catch (e: IllegalArgumentException) {
                null
            }
            val principal = credentials?.takeIf { ':' in it }?.let {
                doBasicAuthentication(it.substringBefore(':'), it.substringAfter(':'))
            } ?: return unauthorized()
            bind(request, principal)
        } else if (principalManager()?.getPrincipal() == null) {
            doGetGuestPrincipal()?.let { bind(request, it) }
        }
        val forbidden = when (requestUri.getElement(0)?.lowercase()) {
            "_persistent" -> !allowPersistentFileAccess(requestUri)
            "rest" -> !isRestAllowed(requestUri)
            else -> false
        }
        return if (forbidden) ResponseFactory.getInstance().getErrorResponse(HttpServletResponse.SC_FORBIDDEN, "Access denied") else null
    }

    /** Ends what [processRequest] began for the request: the principal it bound is dropped. */
    fun requestFinished(request: HttpServletRequest) {
        if (request.getAttribute(BOUND_ATTRIBUTE) != null) {
            request.removeAttribute(BOUND_ATTRIBUTE)
            principalManager()?.unsetTemporaryServerPrincipal()
        }
    }

    private fun bind(request: HttpServletRequest, principal: Any) {
        val manager = principalManager() ?: return
        manager.setTemporaryServerPrincipal(principal as XdUser)
        request.setAttribute(BOUND_ATTRIBUTE, true)
    }

    private fun principalManager(): PrincipalManager? = ServiceLocator.getBean("principalManager") as? PrincipalManager

    private fun unauthorized(): ResponseAction = object : ResponseAction {
        override fun doAction(response: HttpServletResponse) {
            response.setHeader("WWW-Authenticate", "Basic realm=\"${BaseApplication.getRequest().serverName}\"")
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED)
        }
    }

    companion object {
        private val BOUND_ATTRIBUTE = SecurityRequestProcessor::class.java.name + ".BOUND_PRINCIPAL"
    }
}
