package jetbrains.youtrack.core.job.config

/**
 * Marks the configuration that switches on the job processors and thread pools of
 * jetbrains.youtrack.core.job; they are found by the component scan.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class EnableJobProcessing
