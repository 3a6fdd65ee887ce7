/*
 * Returns a request for issue SP-38 asking for every custom field with a wide set of nested value
 * attributes.
 */
package jetbrains.charisma.restdoc

internal object IssueGetSampleUri : () -> String {
    override fun invoke(): String {
        return "https://example.youtrack.cloud/api/issues/SP-38?fields=id,summary,customFields(id,name,value(avatarUrl,buildLink,color(id),fullName,id,isResolved,localizedName,login,minutes,name,presentation,text))"
    }
}
