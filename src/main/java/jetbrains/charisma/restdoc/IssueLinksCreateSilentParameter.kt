/*
 * Documents the silent query parameter by passing its fixed description supplier to the
 * parameter's doc call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodQueryParameter

object IssueLinksCreateSilentParameter : (GapMethodQueryParameter) -> Unit {
    override fun invoke(gapMethodQueryParameter: GapMethodQueryParameter) {
        gapMethodQueryParameter.doc(IssueLinksCreateSilentParameterDoc)
    }
}
