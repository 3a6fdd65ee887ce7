/*
 * Declares an internal global flag, on by default, for the article sidebar filter; its key uses
 * the kbSidebarFilter name, and its texts come from Localization.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.Localization
import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag

class ShowArticleSidebarFilterFeatureFlag : GlobalAbstractFeatureFlag("jetbrains.youtrack.feature.kbSidebarFilter", true) {
    override val displayedName: String
        get() = Localization.showArticleSidebarFilterFlagName()

    override val description: String
        get() = Localization.showArticleSidebarFilterFlagDescription()

    override val canBeSwitchedOff: Boolean
        get() = true

    override val isInternal: Boolean
        get() = true
}
