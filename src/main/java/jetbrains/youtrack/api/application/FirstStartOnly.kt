package jetbrains.youtrack.api.application

/**
 * An OnApplicationState method marked so runs only on the application's first run.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class FirstStartOnly
