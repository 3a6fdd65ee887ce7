/*
 * Returns a fixed sample URI that asks for only the listed system settings fields in the response.
 */
package jetbrains.charisma.restdoc

object SystemSettingsUpdateSampleUri : () -> String {
    override fun invoke(): String {
        return "https://example.youtrack.cloud/api/admin/globalSettings/systemSettings?fields=baseUrl,maxUploadFileSize,maxExportItems,allowStatisticsCollection,isApplicationReadOnly"
    }
}
