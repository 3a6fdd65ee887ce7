/*
 * Returns fixed permissions text for attachment updates and ignores the builder argument it
 * receives.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object UpdateAttachmentPermissionsDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "The author of the attachment can always update it. Otherwise, requires Update Attachment permission."
    }
}
