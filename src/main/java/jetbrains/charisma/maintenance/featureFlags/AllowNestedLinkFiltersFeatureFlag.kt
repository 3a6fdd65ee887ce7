/*
 * Declares an internal global flag, off by default, for nested link filters; its display name and
 * description return the same literal text.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag

class AllowNestedLinkFiltersFeatureFlag : GlobalAbstractFeatureFlag("jetbrains.youtrack.feature.allowNestedLinkFilters", false) {
    override val displayedName: String
        get() = "Nested link filters"

    override val description: String
        get() = "Nested link filters"

    override val isInternal: Boolean
        get() = true

    override val canBeSwitchedOff: Boolean
        get() = true
}
