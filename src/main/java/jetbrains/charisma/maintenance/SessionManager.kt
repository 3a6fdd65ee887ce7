package jetbrains.charisma.maintenance

/**
 * The type of the "sessionManager" bean that the telemetry accessor reads.
 */
open class SessionManager
