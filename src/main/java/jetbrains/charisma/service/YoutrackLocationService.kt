/*
 * Resolves the context path and absolute base URL, taking them from the request in progress when
 * there is one and otherwise from the configured notifications base URL.
 */
package jetbrains.charisma.service

import java.net.URL

import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.spring.controller.BaseApplication

import org.springframework.stereotype.Service

@Service
class YoutrackLocationService {
    val contextPath: String
        get() {
            return if (BaseApplication.isInsideRequestProcessing()) {
                BaseApplication.getNotNullRequest().contextPath
            } else {
                URL(XdNotificationsConfig.get().baseUrl).getPath()
            }
        }

    val absolutePath: String
        get() {
            if (BaseApplication.isInsideRequestProcessing()) {
                val request = BaseApplication.getNotNullRequest()
                return request.scheme + "://" + request.serverName + ":" + request.serverPort + request.contextPath
            } else {
                return XdNotificationsConfig.get().baseUrl
                    ?: throw IllegalStateException("Application base url should not be null")
            }
        }

    fun getAbsoluteUrl(relativeUrl: String): String {
        return "${absolutePath}/${relativeUrl.trimStart('/')}"
    }
}
