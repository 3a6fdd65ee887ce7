// Stands in for the old web framework's cache header helper (outside code), written from this project's callers.
package jetbrains.mps.webr.runtime.cache

import javax.servlet.http.HttpServletResponse

/** Sets the caching headers of a response: cacheable for the user only, or not cacheable at all. */
object CacheControlUtil {
    private const val MAX_AGE_SECONDS = 7L * 24 * 60 * 60

    @JvmStatic
    fun setHeaders(response: HttpServletResponse, cache: Boolean) {
        if (cache) {
            response.setHeader("Cache-Control", "private, max-age=$MAX_AGE_SECONDS")
            response.setDateHeader("Expires", System.currentTimeMillis() + MAX_AGE_SECONDS * 1000)
            response.setHeader("Pragma", null)
        } else {
            response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate")
            response.setDateHeader("Expires", 0)
            response.setHeader("Pragma", "no-cache")
        }
    }
}
