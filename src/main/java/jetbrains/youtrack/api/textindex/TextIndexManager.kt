package jetbrains.youtrack.api.textindex

/**
 * Keeps the full-text index of issues.
 */
interface TextIndexManager {
    /**
     * The next index stamp; an issue whose textUpdated stamp is newer than the index is indexed again.
     */
    fun incUpdatedTs(): Long

    /**
     * Stops indexing until resume() is called.
     */
    fun suspend()

    fun resume()
}

/**
 * Runs the action with indexing suspended, and resumes it afterwards.
 */
fun <T> TextIndexManager.suspended(action: () -> T): T {
    suspend()
    try {
        return action()
    } finally {
        resume()
    }
}
