package jetbrains.youtrack.core.configuration

import jetbrains.youtrack.spring.controller.WebLocalScope
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component

/**
 * The version and build of the running application. A build that was not stamped keeps the
 * placeholders, which contain "@".
 */
@Component("centralManager")
class CentralManager {
    var applicationVersion: String = "@version@"

    var applicationBuild: String = "@build@"

    /**
     * Set by the "jetbrains.youtrack.dumbMode" start-up setting.
     */
    val isAppDumbMode: Boolean
        get() = ParameterLoader.load("jetbrains.youtrack.dumbMode").toBoolean()

    /**
     * The display name of the web application.
     */
    fun getApplicationName(): String = WebLocalScope.getContainer().getContext().servletContextName ?: ""
}

val centralManager: CentralManager
    get() = ServiceLocator.getBean("centralManager") as CentralManager
