/*
 * Describes the delete sample as a request URI only, with no request or response body set.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal val SavedSearchDeleteSample: GapSampleCommunication.() -> Unit = {
    uri(SavedSearchDeleteUri)
}
