/*
 * Writes the saved search entity's documentation into the given builder: a one-sentence summary
 * paragraph, then a Related Resources chapter holding an intro paragraph and a two-item link list.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.li
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

internal object SavedQueryEntityDoc : (GapDocStringBuilder) -> Unit {
    override fun invoke(root: GapDocStringBuilder) {
        // Each p or li block's last expression is its text. The summary paragraph comes before the
        // chapter.
        root.p {
            "Represents a saved search."
        }
        // Here p and list act on the chapter block's receiver, not on root.
        root.chapter(title = "Related Resources") {
            p {
                "Below you can find the list of resources that let you work with this entity."
            }
            list {
                li {
                    "<a href=\"resource-api-savedQueries.xml\">Saved Queries</a>"
                }
                // The link text names the resource rather than its path, unlike the Issue entity's
                // list.
                li {
                    "<a href=\"resource-api-users-userID-savedQueries.xml\">Saved Queries of a User</a>"
                }
            }
        }
    }
}
