package jetbrains.charisma.maintenance.featureFlags.base

open class SimpleGlobalFeatureFlag(propertyName: String, defaultValue: Boolean = false) : GlobalAbstractFeatureFlag(propertyName, defaultValue) {
    /**
     * Stays null, and the getter returns null, until setDisplayedName is called.
     */
    private var displayedName: String? = null

    override fun getDisplayedName(): String? = displayedName

    fun setDisplayedName(displayedName: String) {
        this.displayedName = displayedName
    }
}
