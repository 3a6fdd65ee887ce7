/*
 * Attaches UpdateMuteNotificationsDoc as the description of the muteUpdateNotifications query
 * parameter registered in UpdateIssueDocRef.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodQueryParameter

/**
 * Provides description function for muteUpdateNotifications parameter.
 */
internal object UpdateMuteNotificationsParameter : Function1<GapMethodQueryParameter, Unit> {


    override fun invoke(parameter: GapMethodQueryParameter) {
        // Passes the doc object itself, not its text.
        parameter.doc(UpdateMuteNotificationsDoc)
    }

}
