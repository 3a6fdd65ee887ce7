package jetbrains.youtrack.api.application

/**
 * Marks a method of an AppLifecycleListener bean that runs when the application reaches the given state.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class OnApplicationState(val value: ApplicationState)
