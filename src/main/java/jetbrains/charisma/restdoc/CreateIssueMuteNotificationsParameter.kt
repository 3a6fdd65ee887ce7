package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodQueryParameter

/**
 * Provides the description function for the parameter of the create issue method that mutes update notifications.
 */
internal object CreateIssueMuteNotificationsParameter : Function1<GapMethodQueryParameter, Unit> {


    /**
     * Sets only the description; the parameter's name and type are supplied elsewhere.
     */
    override fun invoke(parameter: GapMethodQueryParameter) {
        parameter.doc(CreateIssueMuteNotificationsDoc)
    }

}
