package jetbrains.charisma.maintenance

import org.springframework.stereotype.Component

/**
 * The type of the "sessionManager" bean that the telemetry accessor reads.
 */
@Component("sessionManager")
open class SessionManager
