/*
 * Global feature flag whose displayed name stays null until setDisplayedName is called; each later
 * call replaces it.
 */
package jetbrains.charisma.maintenance.featureFlags.base

open class SimpleGlobalFeatureFlag(propertyName: String, defaultValue: Boolean = false) : GlobalAbstractFeatureFlag(propertyName, defaultValue) {
    private var name: String? = null

    override val displayedName: String? get() = name

    fun setDisplayedName(displayedName: String) {
        this.name = displayedName
    }
}
