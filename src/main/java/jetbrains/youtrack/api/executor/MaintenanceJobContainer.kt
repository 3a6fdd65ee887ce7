package jetbrains.youtrack.api.executor

/**
 * Runs maintenance actions in the background, at most one queued or running action per name.
 */
interface MaintenanceJobContainer {
    fun submitJobIfAbsent(actionName: String, action: () -> Unit)

    fun submitJobIfAbsent(actionName: String, delay: Long, action: () -> Unit)
}
