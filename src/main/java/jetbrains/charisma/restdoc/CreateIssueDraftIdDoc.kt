/*
 * Supplies fixed HTML-marked help text for the draftId parameter, which
 * CreateIssueDraftIdParameter attaches.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Provides description function for draftId parameter.
 */
internal object CreateIssueDraftIdDoc : Function1<GapDocStringBuilder, Any> {


    /**
     * Ignores the builder and returns the same string on every call.
     */
    override fun invoke(builder: GapDocStringBuilder): Any = "ID of a draft to report as the new issue. If no <code>draftId</code> is provided, the issue is created from scratch. In this case, you must specify the summary and the project in the request payload."

}
