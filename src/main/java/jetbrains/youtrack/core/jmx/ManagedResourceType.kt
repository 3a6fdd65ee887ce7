package jetbrains.youtrack.core.jmx

/**
 * The group a bean exported over JMX is listed under.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ManagedResourceType(val value: String)
