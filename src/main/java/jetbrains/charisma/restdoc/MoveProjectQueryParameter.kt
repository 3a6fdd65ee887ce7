/*
 * Attaches doc text to the given query parameter, describing how it mutes notifications and which
 * permission it requires.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodQueryParameter

internal val projectOptionalQueryParameter: (GapMethodQueryParameter) -> Unit = { parameter ->
    parameter.doc {
        "Set this parameter to <code>true</code> if no notifications should be sent on changes made by this request." +
                " This doesn't mute notifications sent by any workflow rules." +
                " Using this parameter requires <control>Apply Commands Silently</control> permission in all projects affected by the request." +
                " Available since 2021.3."
    }
}
