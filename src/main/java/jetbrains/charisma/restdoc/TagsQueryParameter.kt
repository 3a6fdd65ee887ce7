/*
 * Documents the tags query parameter by attaching its description text.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodQueryParameter

internal val TagsQueryParameter: GapMethodQueryParameter.() -> Unit = {
    doc(TagsQueryParameterDocText)
}
