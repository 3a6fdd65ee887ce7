package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Overall description function for the update issue method
 */
internal object UpdateIssueDoc : Function1<GapDocStringBuilder, Any> {
    /**
     * One-line summary only; permissions, parameters and sample are attached separately.
     */
    override fun invoke(builder: GapDocStringBuilder) = "Update single issue."
}
