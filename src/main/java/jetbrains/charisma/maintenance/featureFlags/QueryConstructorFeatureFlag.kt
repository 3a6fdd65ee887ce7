/*
 * Declares an internal per-group flag, off by default, that shows the query constructor in place
 * of filters when filter mode is active.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.PerGroupAbstractFeatureFlag

class QueryConstructorFeatureFlag : PerGroupAbstractFeatureFlag("jetbrains.youtrack.feature.queryConstructor", false) {
    override val canBeSwitchedOff: Boolean
        get() = true

    override val isInternal: Boolean
        get() = true

    override val displayedName: String
        get() = "Query Constructor"

    override val description: String
        get() = "Show Query Constructor instead of Filters in filter mode"
}
