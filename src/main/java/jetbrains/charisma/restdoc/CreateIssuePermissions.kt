package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Provides permissions paragraph for create issue method
 */
internal object CreateIssuePermissions : Function1<GapDocStringBuilder, Any> {
    /**
     * Creating needs only Create Issue, unlike updating, which depends on reporter.
     */
    override fun invoke(builder: GapDocStringBuilder) = "Requires permissions: Create Issue"
}
