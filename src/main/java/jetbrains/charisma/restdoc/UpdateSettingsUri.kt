/*
 * Returns the sample update request URI, whose fields query selects only the appearance
 * date-format and time-zone data.
 */
package jetbrains.charisma.restdoc

internal object UpdateSettingsUri : Function0<String> {
    override fun invoke(): String = "https://example.youtrack.cloud/api/admin/globalSettings?fields=appearanceSettings(dateFieldFormat(id,presentation),timeZone(id,presentation))"
}
