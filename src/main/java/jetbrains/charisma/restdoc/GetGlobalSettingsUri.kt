/*
 * Returns the sample GET request URI, whose fields query asks for nested appearance, license,
 * locale, REST CORS, system and update-check data, including allowAllOrigins and allowedOrigins.
 */
package jetbrains.charisma.restdoc

internal object GetGlobalSettingsUri : Function0<String> {
    override fun invoke(): String = "https://example.youtrack.cloud/api/admin/globalSettings?fields=appearanceSettings(dateFieldFormat(id,presentation),timeZone(id,presentation)),id,license(freeUsername,id,isFreeLicenseUsed),localeSettings(id,locale(id,locale,name)),restSettings(allowAllOrigins,allowedOrigins,hubServiceOrigins,id),systemSettings(allowStatisticsCollection,baseUrl,id,maxExportItems,maxOrderedIssues,maxUploadFileSize),updateInfo(id,isChecking,result(date,downloadUrl,id,message,success,updateAvailable))"
}
