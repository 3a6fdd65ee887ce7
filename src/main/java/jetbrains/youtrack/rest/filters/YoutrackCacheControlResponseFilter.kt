/*
 * Adds a no-cache, no-store, must-revalidate Cache-Control header to each non-null response that
 * lacks one, and leaves alone any Cache-Control value a resource already set.
 */
package jetbrains.youtrack.rest.filters

import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerResponseContext
import javax.ws.rs.container.ContainerResponseFilter
import javax.ws.rs.core.CacheControl

class YoutrackCacheControlResponseFilter : ContainerResponseFilter {

    companion object {
        /**
         * Built once and kept as a one-element list, because the response header map stores a list
         * of values under each header name.
         */
        private val CACHE_CONTROL_VALUE = CacheControl().run {
            isNoCache = true
            isNoStore = true
            isMustRevalidate = true
            listOf(this.toString())
        }
        private const val CACHE_CONTROL_HEADER = "Cache-Control"
    }

    override fun filter(request: ContainerRequestContext, response: ContainerResponseContext?) {
        response?.apply {
            if (headers[CACHE_CONTROL_HEADER] == null) {
                headers.put(CACHE_CONTROL_HEADER, CACHE_CONTROL_VALUE)
            }
        }
    }
}
