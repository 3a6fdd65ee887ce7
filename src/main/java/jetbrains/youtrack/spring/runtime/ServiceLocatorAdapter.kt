package jetbrains.youtrack.spring.runtime

/**
 * A listener whose dependees are set by the bean itself.
 */
open class ServiceLocatorAdapter : ServiceLocatorListener {
    private var dependees: List<String> = emptyList()

    fun setDependees(names: List<String>) {
        dependees = names
    }

    override fun getDependeeNames(): List<String> = dependees

    override fun onAfterInit() {
    }
}
