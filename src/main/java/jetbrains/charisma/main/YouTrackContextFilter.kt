package jetbrains.charisma.main

import java.io.Closeable
import javax.annotation.Priority
import jetbrains.charisma.context.ContextProvider
import jetbrains.charisma.persistent.GapContext
import org.glassfish.jersey.server.CloseableService
import javax.servlet.http.HttpServletRequest
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.container.ContainerResponseContext
import javax.ws.rs.container.ContainerResponseFilter
import javax.ws.rs.container.PreMatching
import javax.ws.rs.core.Context
import javax.ws.rs.ext.Provider
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.rest.CustomAuthResourceRegistry
import jetbrains.youtrack.spring.controller.BaseApplication
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.toXd

/**
 * Binds the servlet request to [BaseApplication] and acts, in the request's session, for its user: the one that a
 * custom-auth resource resolves, the guest otherwise. The request gets a [GapContext] of its own, which ends (and
 * deletes the files uploaded in it) once the answer is written.
 */
@Provider
@PreMatching
@Priority(2001)
class YouTrackContextFilter(
  @param:Context private val request: HttpServletRequest,
  @param:Context private val closeableService: CloseableService
) : ContainerRequestFilter, ContainerResponseFilter {

  override fun filter(context: ContainerRequestContext) {
    BaseApplication.startRequest(request)
    val gapContext = GapContext()
    ContextProvider.setContext(gapContext)
    closeableService.add(Closeable { gapContext.reset(); ContextProvider.unsetContext() })
    val user = ServiceLocator.getBean<CustomAuthResourceRegistry>().getAuthenticator(context)?.resolveUser(context)
    principalManager.setServerPrincipal(user ?: security.guest.toXd())
  }

  override fun filter(request: ContainerRequestContext, response: ContainerResponseContext) {
    principalManager.unsetServerPrincipal()
    BaseApplication.endRequest()
  }
}
