package jetbrains.youtrack.gaprest.filters

import javax.servlet.http.HttpServletRequest
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.container.ContainerResponseContext
import javax.ws.rs.container.ContainerResponseFilter
import javax.ws.rs.core.Context
import javax.ws.rs.ext.Provider
import javax.ws.rs.ext.WriterInterceptor
import javax.ws.rs.ext.WriterInterceptorContext

/**
 * Binds the servlet request to the thread that serves it ([gapRequest]) until its response is written: values read
 * as the body is written (a folder's sort order) still see the request's parameters.
 */
@Provider
class StreamingRequestFilter : ContainerRequestFilter, ContainerResponseFilter, WriterInterceptor {
    @Context
    private var request: HttpServletRequest? = null

    override fun filter(requestContext: ContainerRequestContext) {
        currentGapRequest.set(request)
    }

    override fun filter(requestContext: ContainerRequestContext, responseContext: ContainerResponseContext) {
        if (!responseContext.hasEntity()) currentGapRequest.remove()
    }

    override fun aroundWriteTo(context: WriterInterceptorContext) {
        try {
            context.proceed()
        } finally {
            currentGapRequest.remove()
        }
    }
}
