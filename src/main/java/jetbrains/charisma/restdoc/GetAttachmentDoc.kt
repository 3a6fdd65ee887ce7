/*
 * Builds documentation for reading one attachment. The class holds an id description and a
 * container. On each invoke it adds a three-item permissions list, describes the id path segment
 * with the stored text, sets a summary and adds a sample. The sample's response body is read from
 * a JSON file through the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef
import jetbrains.youtrack.gaprest.doc.model.li
import jetbrains.youtrack.gaprest.doc.model.list

class GetAttachmentDoc(private val attachmentIdDescription: String, private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions {
            list {
                li { "Requires read access to the issue where the attachment belongs. " }
                li { "If the attachment is added to a comment, access to this comment is also required. " }
                li { "If the attachment visibility is limited to specific groups or users, only users from this set and attachment author will be able to access the attachment. Override Visibility Restrictions permissions allows to override these limitations." }
            }
        }
        // The id segment text is the constructor argument exactly as given.
        method.pathSegment("id") { attachmentIdDescription }
        method.doc { "Read a specific attachment of the issue." }
        method.sample {
            uri {
                "https://example.youtrack.cloud/api/issues/2-6/attachments/7-2" +
                        "?fields=id,name,author(id,name),created,updated,size,mimeType,extension,metaData,url"
            }
            responseBody {
                // readFile runs inside the lambda passed to responseBody, not when this class is
                // constructed.
                container.readFile("get-issues-id-attachments-id-request.json")
            }
        }
    }
}
