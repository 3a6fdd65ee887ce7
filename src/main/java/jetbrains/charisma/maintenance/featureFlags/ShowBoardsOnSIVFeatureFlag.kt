/*
 * Declares an internal per-group flag, on by default, that shows agile boards in the issue
 * sidebar; its name and description are the same text.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.PerGroupAbstractFeatureFlag

class ShowBoardsOnSIVFeatureFlag : PerGroupAbstractFeatureFlag("jetbrains.youtrack.feature.showBoardsOnSIV", true) {
    override val displayedName: String
        get() = "Show Agile Boards in the Issue sidebar"

    override val description: String
        get() = "Show Agile Boards in the Issue sidebar"

    override val canBeSwitchedOff: Boolean
        get() = true

    override val isInternal: Boolean
        get() = true
}
