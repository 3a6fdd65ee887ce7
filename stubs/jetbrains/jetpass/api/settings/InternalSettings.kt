// Stand-in for the sign-in service's internal settings (jetbrains.jetpass.api.settings.InternalSettings).
package jetbrains.jetpass.api.settings

interface InternalSettings {
    val id: String?
    val debugCategories: List<String>?
}
