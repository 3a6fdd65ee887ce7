/*
 * Declares an internal global flag, off by default, that allows editing of a URL that is shared
 * among several import configurations.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag

class ImportSharedUrlEditFeatureFlag : GlobalAbstractFeatureFlag("jetbrains.youtrack.feature.importSharedUrlEdit", false) {
    override val displayedName: String
        get() = "Allow editing of import shared URLs"

    override val description: String
        get() = "Allow editing of URL shared among several import configurations"

    override val isInternal: Boolean
        get() = true

    override val canBeSwitchedOff: Boolean
        get() = true
}
