/*
 * Returns the id description passed to the constructor, unchanged, on every call.
 */
package jetbrains.charisma.restdoc

class UpdateAttachmentIdSegment(private val attachmentIdDescription: String) : () -> String {
    override fun invoke() = attachmentIdDescription
}
