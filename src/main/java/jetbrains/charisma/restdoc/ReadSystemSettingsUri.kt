/*
 * Returns a fixed sample address for reading System settings that requests baseUrl,
 * maxUploadFileSize, maxExportItems, allowStatisticsCollection and isApplicationReadOnly.
 */
package jetbrains.charisma.restdoc

object ReadSystemSettingsUri : () -> String {
    override fun invoke(): String {
        return "https://example.youtrack.cloud/api/admin/globalSettings/systemSettings?fields=baseUrl,maxUploadFileSize,maxExportItems,allowStatisticsCollection,isApplicationReadOnly"
    }
}
