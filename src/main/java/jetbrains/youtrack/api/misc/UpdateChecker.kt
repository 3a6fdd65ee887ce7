package jetbrains.youtrack.api.misc

/**
 * Asks whether a newer version of the application can be had.
 */
interface UpdateChecker {
    val recentResult: UpdateCheckResult

    fun checkForUpdate()
}

class UpdateCheckResult(
    val success: Boolean,
    val updateAvailable: Boolean,
    val message: String?,
    val date: Long?,
    val downloadUrl: String?
) {
    companion object {
        /**
         * No check has been made, or none could be made.
         */
        fun notAvailable() = UpdateCheckResult(false, false, null, null, null)
    }
}
