package jetbrains.youtrack.api.rest

/**
 * Marks a property that the private REST documentation lists.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class ExposeForPrivateRest
