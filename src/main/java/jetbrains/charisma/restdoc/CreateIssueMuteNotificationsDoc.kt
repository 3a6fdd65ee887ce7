/*
 * Supplies fixed help text for the create method's mute-notifications parameter, which
 * CreateIssueMuteNotificationsParameter attaches through its doc call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Provides description function for the parameter that mutes update notifications.
 */
internal object CreateIssueMuteNotificationsDoc : Function1<GapDocStringBuilder, Any> {


    /**
     * Ignores the builder, and the text matches UpdateMuteNotificationsDoc word for word.
     */
    override fun invoke(builder: GapDocStringBuilder): Any = "Set this parameter to <code>true</code> if no notifications should be sent on changes made by this request. This doesn't mute notifications sent by any workflow rules. Using this parameter requires <control>Apply Commands Silently</control> permission in all projects affected by the request. Available since 2021.3."

}
