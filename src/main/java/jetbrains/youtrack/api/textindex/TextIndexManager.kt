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

    /**
     * Whether indexing is suspended now.
     */
    val suspended: Boolean

    /**
     * Bytes the index takes on disk.
     */
    val storeSize: Long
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
