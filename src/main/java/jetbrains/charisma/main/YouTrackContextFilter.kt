package jetbrains.charisma.main

import java.io.Closeable
import javax.annotation.Priority
import jetbrains.charisma.context.ContextProvider
import jetbrains.charisma.persistent.GapContext
import jetbrains.mps.webr.runtime.url.RequestUri
import org.glassfish.jersey.server.CloseableService
import javax.servlet.http.HttpServletRequest
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.container.PreMatching
import javax.ws.rs.core.Context
import javax.ws.rs.core.HttpHeaders
import javax.ws.rs.core.Response
import javax.ws.rs.ext.Provider
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.rest.CustomAuthResourceRegistry
import jetbrains.youtrack.spring.controller.BaseApplication
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.toXd

/**
 * Binds the servlet request to [BaseApplication] and acts, in the request's session, for its user: the sender of Basic
 * credentials (the security request processor signs them in; wrong ones are answered 401), else the one that a
 * custom-auth resource resolves, else the guest. The request gets a [GapContext] of its own. Both last until the
 * answer is written; then the context ends (deleting the files uploaded in it) and the principal is dropped.
 */
@Provider
@PreMatching
@Priority(2001)
class YouTrackContextFilter(
  @param:Context private val request: HttpServletRequest,
  @param:Context private val closeableService: CloseableService
) : ContainerRequestFilter {
  private val securityRequestProcessor = SecurityRequestProcessorImpl()

  override fun filter(context: ContainerRequestContext) {
    BaseApplication.startRequest(request)
    val gapContext = GapContext()
    ContextProvider.setContext(gapContext)
    closeableService.add(Closeable {
      gapContext.reset()
      ContextProvider.unsetContext()
      principalManager.unsetServerPrincipal()
      BaseApplication.endRequest()
    })
    val user = ServiceLocator.getBean<CustomAuthResourceRegistry>().getAuthenticator(context)?.resolveUser(context)
    principalManager.setServerPrincipal(user ?: security.guest.toXd())
    if (securityRequestProcessor.processRequest(RequestUri(request)) != null) {
      context.abortWith(Response.status(Response.Status.UNAUTHORIZED).header(HttpHeaders.WWW_AUTHENTICATE, "Basic realm=\"${request.serverName}\"").build())
    }
  }
}
