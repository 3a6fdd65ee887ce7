/*
 * Returns a constant sample URI whose fields query selects only the two origin properties.
 */
package jetbrains.charisma.restdoc

internal object GetRestSettingsUri : (() -> kotlin.String) {
    override fun invoke(): String {
        return "https://example.youtrack.cloud/api/admin/globalSettings/restSettings?fields=allowAllOrigins,allowedOrigins"
    }
}
