/*
 * Attaches the customFields help text from CustomFieldParamDoc to the query parameter it is given.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodQueryParameter

// Documents the customFields query parameter.
object CustomFieldsQueryParam : (GapMethodQueryParameter) -> Unit {
    override fun invoke(queryParameter: GapMethodQueryParameter) {
        queryParameter.doc(CustomFieldParamDoc)
    }
}
