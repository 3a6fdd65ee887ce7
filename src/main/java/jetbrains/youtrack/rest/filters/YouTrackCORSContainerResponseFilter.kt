/*
 * JAX-RS response filter that adds CORS headers to responses. OPTIONS requests get status OK. The
 * allow-origin, credentials and allow-headers headers are set only when the origin passes the
 * check. The expose and allow-methods headers are added whether or not it passes. The origin check
 * parses the Origin header's URL authority and asks restSettings inside a transient-store
 * transaction, and a thread-local flag can skip that check.
 */
package jetbrains.youtrack.rest.filters

import java.net.MalformedURLException
import java.net.URL

import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerResponseContext
import javax.ws.rs.container.ContainerResponseFilter
import javax.ws.rs.core.Response

import jetbrains.charisma.persistent.restSettings
import jetbrains.teamsys.dnq.runtime.util.DnqUtils

import mu.KLogging

import org.springframework.stereotype.Service

/**
 * Sets access control headers which allow CORS.
 */
@Service("corsContainerFilter")
class YouTrackCORSContainerResponseFilter : ContainerResponseFilter {
    companion object : KLogging() {
        private const val ACCESS_CONTROL_HEADER = "Access-Control-Allow-Origin"
        private const val ORIGIN_HEADER_NAME = "Origin"
        private const val ACCESS_CONTOL_ALLOW_CREDENTIALS_HEADER = "Access-Control-Allow-Credentials"
        private const val ACCESS_CONTOL_ALLOW_HEADERS_HEADER = "Access-Control-Allow-Headers"
        private const val ACCESS_CONTOL_REQUEST_HEADERS_HEADER = "Access-Control-Request-Headers"
        private const val ACCESS_CONTOL_REQUEST_METHOD = "Access-Control-Request-Method"
        private const val ACCESS_CONTOL_ALLOW_METHODS = "Access-Control-Allow-Methods"
        private const val ACCESS_CONTROL_EXPOSE_HEADERS = "Access-Control-Expose-Headers"

        /**
         * Per-thread flag. When a caller on the same thread sets it to true, every origin is
         * accepted.
         */
        val ALLOW_ALL_ORIGINS = ThreadLocal<Boolean>()

        /**
         * An unset (null) value counts as false.
         */
        fun allowAllOrigins() : Boolean = true == ALLOW_ALL_ORIGINS.get()
    }

    override fun filter(request: ContainerRequestContext, response: ContainerResponseContext?) {
        // Forces preflight OPTIONS responses to 200 OK whatever status they had.
        if ("OPTIONS".equals(request.method, ignoreCase = true) && response != null) {
            response.statusInfo = Response.Status.OK
        }

        if (response != null) {
            val requestOrigin = request.getHeaderString(ORIGIN_HEADER_NAME)
            if (allowAllOrigins() || isAllowedOrigin(requestOrigin)) {
                // Echoes the request origin. "*" is sent only when allowAllOrigins holds and there
                // is no Origin header, since isAllowedOrigin rejects null.
                response.headers.put(ACCESS_CONTROL_HEADER, listOf(requestOrigin ?: "*"))

                response.headers.put(ACCESS_CONTOL_ALLOW_CREDENTIALS_HEADER, listOf(true))

                val requestedHeadersToAllow = request.getHeaderString(ACCESS_CONTOL_REQUEST_HEADERS_HEADER)
                if (requestedHeadersToAllow != null && requestedHeadersToAllow.isNotEmpty()) {
                    // Echoes back whatever headers the preflight asked for.
                    response.headers.put(ACCESS_CONTOL_ALLOW_HEADERS_HEADER, listOf(requestedHeadersToAllow))
                }
            }

            // Set on every response, even when the origin was rejected.
            response.headers.putSingle(ACCESS_CONTROL_EXPOSE_HEADERS, "Location")

            val requestedMethod = request.getHeaderString(ACCESS_CONTOL_REQUEST_METHOD)
            if (requestedMethod != null && requestedMethod.isNotEmpty()) {
                // Echoes the requested method as the only allowed one.
                response.headers.putSingle(ACCESS_CONTOL_ALLOW_METHODS, requestedMethod)
            }
        }
    }

    private fun isAllowedOrigin(requestOrigin: String?): Boolean {
        if (requestOrigin == null) {
            return false
        }

        val calculatedOrigin = try {
            URL(requestOrigin).authority
        } catch (ignore: MalformedURLException) {
            // an unparsable origin matches no allowed origin
            return false
        }

        // restSettings is read inside a transaction on the transient store.
        return DnqUtils.getTransientStore().transactional {
            restSettings.isAllowedOrigin(calculatedOrigin)
        }
    }
}
