package jetbrains.youtrack.config

import jetbrains.youtrack.api.application.ApplicationStateHolder
import jetbrains.youtrack.spring.runtime.ServiceLocator
import javax.servlet.http.HttpServletRequest

val applicationStateHolder: ApplicationStateHolder
    get() = ServiceLocator.getBean("applicationStateHolder") as ApplicationStateHolder

val ringConfig: RingConfig
    get() = ServiceLocator.getBean("ringConfig") as RingConfig

val ringServiceDiscovery: RingServiceDiscovery
    get() = ServiceLocator.getBean("ringServiceDiscovery") as RingServiceDiscovery

fun getSystemEventsBanner(): SystemEventsBanner = ServiceLocator.getBean("systemEventsBanner") as SystemEventsBanner

/**
 * Tells the path under which clients reach this server when a proxy in front of it changes the path; none is
 * registered unless a deployment supplies one.
 */
interface RequestPathExtractor {
    fun getRequestPath(request: HttpServletRequest): String?
}

val requestPathExtractor: RequestPathExtractor?
    get() = ServiceLocator.getRegisteredBean<RequestPathExtractor>()
