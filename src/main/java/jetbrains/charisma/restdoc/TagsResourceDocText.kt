/*
 * Top-level description for the tags resource as a whole, separate from the texts for each method.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val TagsResourceDocText: GapDocStringBuilder.() -> Any = {
    "This resource lets you access and work with tags in YouTrack."
}
