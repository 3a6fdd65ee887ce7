/*
 * Configures a method documentation reference by calling title, doc, permissions and sample in
 * that order. Each call receives a fixed object.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal object IssueDeleteDocConfig : Function1<GapMethodDocRef, Unit>  {
    override operator fun invoke(doc: GapMethodDocRef) {
        doc.title(IssueDeleteTitle)
        doc.doc(DeleteIssueDocText)
        doc.permissions(DeleteIssuePermissionsDoc)
        doc.sample(DeleteIssueSample)
    }
}
