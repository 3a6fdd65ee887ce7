package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Lists required fields in a paragraph for create issue method
 */
internal object CreateIssueRequiredFieldsParagraph : Function1<GapDocStringBuilder, Any> {

    /**
     * Lists summary and project id; the field names are wrapped in code tags.
     */
    override fun invoke(builder: GapDocStringBuilder) = "Required fields: <code>summary</code>, <code>project</code> (<code>id</code>)."
}
