package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.p

/**
 * Provides the doc function of the create issue method.
 */
internal object CreateIssueDoc : Function1<GapDocStringBuilder, Unit> {
    /**
     * Paragraphs appear in call order: the intro first, then the required fields.
     */
    override fun invoke(doc: GapDocStringBuilder) {
        doc.p(CreateIssueIntroParagraph)
        doc.p(CreateIssueRequiredFieldsParagraph)
    }
}
