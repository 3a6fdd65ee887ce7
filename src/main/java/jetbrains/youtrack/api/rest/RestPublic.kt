package jetbrains.youtrack.api.rest

/**
 * Marks a REST entity, resource or method that is part of the documented public REST API.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class RestPublic
