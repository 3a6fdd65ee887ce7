/*
 * Builds the REST documentation for the add-attachment endpoint. Each time it is invoked with a
 * method reference, it passes that method the shared permissions text, a multipart property named
 * files[0], and a boolean muteUpdateNotifications query parameter with its description. It also
 * adds a one-line summary and a sample made of a URI and a description.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GQueryParamType
import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * The permission that lets a user add attachments to issues (CREATE_ATTACHMENT_ISSUE).
 */
private val createAttachmentPermissions: GapDocStringBuilder.() -> Any = { "Requires permissions: Create Attachment" }

/**
 * A stateless singleton usable wherever a (GapMethodDocRef) -> Unit is expected; each call repeats
 * the same steps on the given method.
 */
object CreateAttachmentDoc : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(createAttachmentPermissions)
        // The multipart part name is given as the first indexed entry, files[0]; the lambda
        // supplies only that name.
        method.multipartProperty { "files[0]" }
        method.queryParameter("muteUpdateNotifications", GQueryParamType.BOOLEAN) {
            doc { "Set this parameter to <code>true</code> if no notifications should be sent on changes made by this request. " +
                    "This doesn't mute notifications sent by any workflow rules. Using this parameter requires " +
                    "<control>Apply Commands Silently</control>" +
                    " permission in all projects affected by the request. Available since 2021.3." }
        }

        method.doc { "Add an attachment to the issue." }
        method.sample {
            // The sample URI selects attachment fields through the fields query, including
            // charset, which the read sample in GetAttachmentDoc leaves out.
            uri {
                "https://example.youtrack.cloud/api/issues/2-6/attachments" +
                        "?fields=id,name,author(id,name),created,updated,size,mimeType,extension,charset,metaData,url"
            }
            // The explicit \n and indentation spaces sit inside the string literals, so they
            // become part of the description text.
            description {
                "To create an attachment in an issue, you need to send a <code>POST</code> request to \n" +
                        "                    an endpoint like the one specified in this sample. As the format for request differs for various \n" +
                        "                    languages and tools, we do not provide specific example here. Instead, see a sample step-by-step \n" +
                        "                    procedure on the <a href=\"api-usecase-attach-files.xml\">use case</a> page."
            }
        }
    }
}
