/*
 * Attaches the custom-field HTML help from IssueCustomFieldsParameterDoc to any query parameter
 * description it is invoked on.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodQueryParameter

internal object IssueCustomFieldsParameter : (GapMethodQueryParameter) -> Unit {
    override fun invoke(queryParameter: GapMethodQueryParameter) {
        queryParameter.doc(IssueCustomFieldsParameterDoc)
    }
}
