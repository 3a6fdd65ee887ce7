/*
 * Per-group feature flag whose displayed name is fixed by the constructor argument.
 */
package jetbrains.charisma.maintenance.featureFlags.base

open class PerGroupFeatureFlag(propertyName: String, private val displayName: String, defaultValue: Boolean = false) :
    PerGroupAbstractFeatureFlag(propertyName, defaultValue) {

    override val displayedName get() = displayName
}
