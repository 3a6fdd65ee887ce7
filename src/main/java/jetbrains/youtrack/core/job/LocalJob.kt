package jetbrains.youtrack.core.job

/**
 * A job of one local scope: it runs with the local bean container that was current when it was
 * submitted, and inside a transaction when useTnx is set.
 */
abstract class LocalJob(key: String? = null, val useTnx: Boolean = false) : AbstractJob(key)
