package jetbrains.charisma.ring

import jetbrains.youtrack.api.ring.RingSecurity
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.security.Security
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component

/**
 * The sign-in service's security. No Hub is joined to this server (see `ringConfig`), so its start never completes
 * and the "security" bean keeps to the server's own security, which this one answers as too.
 */
@Component("ringSecurity")
@LocalScoped
class RingSecurityImpl : RingSecurity, Security by ServiceLocator.getBean("youtrackSecurityInternal") as Security {
    override fun getInitComplete(): Boolean = false
}
