package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Provides permissions paragraph for the update issue method
 */
internal object UpdateIssuePermissions : Function1<GapDocStringBuilder, Any> {
    /**
     * Reporters of the issue need Create Issue; all other callers need Update Issue.
     */
    override fun invoke(builder: GapDocStringBuilder) = "Requires Create Issue permission for issue's reporter and Update Issue permission otherwise."
}
