/*
 * Documents deleting an issue link type; as a stateless object with no container, it sets only
 * permissions, a description and a sample URI.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal object DeleteLinkTypeDoc : (GapMethodDocRef) -> Unit {
    override fun invoke(delete: GapMethodDocRef) {
        delete.permissions { "Requires permissions: Low-level Admin Write" }
        delete.doc { "Delete the link type and its usages." }
        delete.sample {
            uri { "https://example.youtrack.cloud/api/issueLinkTypes/80-9" }
        }
    }
}
