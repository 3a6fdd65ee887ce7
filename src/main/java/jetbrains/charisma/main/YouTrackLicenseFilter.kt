package jetbrains.charisma.main

import javax.annotation.Priority
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.container.PreMatching
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response
import javax.ws.rs.ext.Provider
import jetbrains.gap.resource.error.ApiError
import jetbrains.youtrack.core.transactionalReadonly
import jetbrains.youtrack.license.CharismaLicenseChecker

/**
 * While the licence is not valid, the REST API answers only the global settings, where a licence is entered; every
 * other request is refused with the licence error.
 */
@Provider
@PreMatching
@Priority(1000)
class YouTrackLicenseFilter : ContainerRequestFilter {

  override fun filter(context: ContainerRequestContext) {
    if (context.uriInfo.path.trimStart('/').startsWith("admin/globalSettings")) {
      return
    }
    val error = transactionalReadonly { CharismaLicenseChecker.licenseError } ?: return
    context.abortWith(Response.status(Response.Status.FORBIDDEN).type(MediaType.APPLICATION_JSON_TYPE).entity(ApiError(error)).build())
  }
}
