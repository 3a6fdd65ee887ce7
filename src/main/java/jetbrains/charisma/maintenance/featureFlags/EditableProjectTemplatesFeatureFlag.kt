/*
 * Declares an internal global flag, off by default, for editable project templates.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag

class EditableProjectTemplatesFeatureFlag : GlobalAbstractFeatureFlag("jetbrains.youtrack.feature.editableProjectTemplates", false) {
    override val displayedName: String
        get() = "Editable templates"

    override val description: String
        get() = "Editable templates"

    override val isInternal: Boolean
        get() = true

    /**
     * Reports false, so this flag is declared as one that cannot be switched off.
     */
    override val canBeSwitchedOff: Boolean
        get() = false
}
