/*
 * Attaches the MuteNotificationsDoc help text to a query parameter, while its name and boolean
 * type come from the caller.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodQueryParameter

internal object MuteNotificationsParameter : (GapMethodQueryParameter) -> Unit {
    override fun invoke(queryParameter: GapMethodQueryParameter) {
        queryParameter.doc(MuteNotificationsDoc)
    }
}
