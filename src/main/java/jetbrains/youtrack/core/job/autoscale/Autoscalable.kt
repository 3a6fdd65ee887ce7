package jetbrains.youtrack.core.job.autoscale

/**
 * Marks a job thread pool as one that may be scaled; no scaling is done here, so the pool keeps
 * its configured size.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Autoscalable
