// Stand-in for the sign-in service's internal settings transfer object (jetbrains.jetpass.rest.dto.InternalSettingsJSON).
package jetbrains.jetpass.rest.dto

import jetbrains.jetpass.api.settings.InternalSettings

class InternalSettingsJSON : InternalSettings {
    override var id: String? = null
    override var debugCategories: List<String>? = null
}
