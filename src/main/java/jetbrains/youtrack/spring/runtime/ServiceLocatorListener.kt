package jetbrains.youtrack.spring.runtime

/**
 * A bean called once the service locator is initialized, in ascending [priority] order, and after the listener
 * beans named by [getDependeeNames].
 */
interface ServiceLocatorListener {
    /**
     * Listeners that name no priority run after the model metadata (500) and before the application start (2000).
     */
    val priority: Int get() = 1000

    fun getDependeeNames(): List<String> = emptyList()

    fun onAfterInit()
}
