package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Provides the intro paragraph for the create issue method.
 */
internal object CreateIssueIntroParagraph : Function1<GapDocStringBuilder, Any> {
    /**
     * CreateIssueDoc emits this before the required fields paragraph.
     */
    override fun invoke(builder: GapDocStringBuilder) = "Create an issue."
}
