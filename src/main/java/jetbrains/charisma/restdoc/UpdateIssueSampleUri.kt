/*
 * Supplies the fixed request URI for the update-issue sample.
 */
package jetbrains.charisma.restdoc

/**
 * The URI of the sample request
 */
internal object UpdateIssueSampleUri : Function0<String> {
    /**
     * The fields query selects the id, the summary and custom field values.
     */
    override fun invoke() = "https://example.youtrack.cloud/api/issues/SP-38?fields=id,summary,customFields(id,name,value(avatarUrl,buildLink,color(id),fullName,id,isResolved,localizedName,login,minutes,name,presentation,text))"
}
