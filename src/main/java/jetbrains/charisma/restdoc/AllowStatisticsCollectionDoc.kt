/*
 * Supplies the builder lambda describing whether usage statistics collection is allowed.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val allowStatisticsCollectionDoc: GapDocStringBuilder.() -> Any = {
    "Indicates whether it is allowed to collect usage statistics."
}
