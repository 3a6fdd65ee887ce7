/*
 * Writes the description of the custom-field update method as two paragraphs on the given builder,
 * in order: a summary, then how the value is identified.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.p

class IssueFieldUpdateDoc : Function1<GapDocStringBuilder, Unit> {
    override fun invoke(it: GapDocStringBuilder) {
        it.p { "Update a specific custom field in the issue." }
        it.p { "To update a custom field in the issue, you must specify he required value for the target custom field. You can identify the value by its name or entity ID." }
    }
}
