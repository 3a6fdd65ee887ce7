/*
 * Sets the documentation text of the silent-notification query parameter on the query parameter
 * object it is given; the text states its effect, that workflow notifications still go out, and
 * the permission it needs.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodQueryParameter

object IssueFieldUpdateSilentParam : Function1<GapMethodQueryParameter, Unit> {
    override fun invoke(queryParameter: GapMethodQueryParameter) {
        queryParameter.doc {
            "Set this parameter to <code>true</code> if no notifications should be sent on changes made by this request. This doesn't mute notifications sent by any workflow rules. Using this parameter requires <control>Apply Commands Silently</control> permission in all projects affected by the request. Available since 2021.3."
        }
    }
}
