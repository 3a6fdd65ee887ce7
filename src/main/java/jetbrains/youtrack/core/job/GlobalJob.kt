package jetbrains.youtrack.core.job

/**
 * A job of the whole server: it runs outside any local scope.
 */
abstract class GlobalJob(key: String? = null) : AbstractJob(key)
