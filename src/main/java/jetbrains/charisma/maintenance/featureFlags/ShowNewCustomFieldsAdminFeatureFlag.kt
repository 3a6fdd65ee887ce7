/*
 * Declares an internal per-group flag, off by default, that shows the new custom fields
 * administration for both global and per-project fields.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.PerGroupAbstractFeatureFlag

class ShowNewCustomFieldsAdminFeatureFlag : PerGroupAbstractFeatureFlag("jetbrains.youtrack.feature.showNewCustomFieldsAdmin", false) {
    override val displayedName: String
        get() = "Show new custom fields admin"

    override val description: String
        get() = "Show new custom fields admin for global and per project custom fields"

    override val canBeSwitchedOff: Boolean
        get() = true

    override val isInternal: Boolean
        get() = true
}
