// Stands in for the old web framework's URL helpers (outside code), written from this project's callers.
package webr.framework.url

import java.net.URLEncoder
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.spring.controller.BaseApplication
import jetbrains.youtrack.spring.runtime.ServiceLocator

object UrlUtil {
    /**
     * The absolute root URL of the application for the current request: the configured base URL
     * when the request came to its host, else the request's scheme, host, port and context path.
     */
    @JvmStatic
    fun getRootURI(): String {
        val request = BaseApplication.getRequest()
        (ServiceLocator.getBean("hostToBaseUrlConfiguration") as? HostToBaseUrlConfiguration)
            ?.getBaseUrl(request.serverName)?.let { return it }
        val defaultPort = (request.scheme == "http" && request.serverPort == 80) || (request.scheme == "https" && request.serverPort == 443)
        val port = if (defaultPort || request.serverPort <= 0) "" else ":${request.serverPort}"
        return "${request.scheme}://${request.serverName}$port${request.contextPath}"
    }

    /** The URL at which the request processor for "_persistent" serves a stored file, resized when asked. */
    @JvmStatic
    fun getPersistentFileUrl(file: Entity, width: Int?, height: Int?, cropped: Boolean): String {
        val params = mutableListOf("file=" + URLEncoder.encode(file.id.toString(), Charsets.UTF_8))
        if (width != null) params += "w=$width"
        if (height != null) params += "h=$height"
        params += "c=$cropped"
        return "${getRootURI()}/_persistent?" + params.joinToString("&")
    }
}
