/*
 * Attaches help to the query parameter, passing the parameter itself so the help can build a
 * reference link.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodQueryParameter

internal object IssueQueryParameter : (GapMethodQueryParameter) -> Unit {
    override fun invoke(queryParameter: GapMethodQueryParameter) {
        queryParameter.doc(IssueQueryParameterDoc(queryParameter))
    }
}
