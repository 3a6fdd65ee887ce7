package jetbrains.youtrack.gaprest.filters

import javax.servlet.http.HttpServletRequest
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.container.ContainerResponseContext
import javax.ws.rs.container.ContainerResponseFilter
import javax.ws.rs.core.Context
import javax.ws.rs.ext.Provider

/** Binds the servlet request to the thread that serves it ([gapRequest]) until its response is written. */
@Provider
class StreamingRequestFilter : ContainerRequestFilter, ContainerResponseFilter {
    @Context
    private var request: HttpServletRequest? = null

    override fun filter(requestContext: ContainerRequestContext) {
        currentGapRequest.set(request)
    }

    override fun filter(requestContext: ContainerRequestContext, responseContext: ContainerResponseContext) {
        currentGapRequest.remove()
    }
}
