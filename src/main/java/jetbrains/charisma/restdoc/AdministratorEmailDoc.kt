/*
 * Supplies the administrator email description as a GapDocStringBuilder receiver lambda.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val administratorEmailDoc: GapDocStringBuilder.() -> Any = { "Email of server administrator." }
