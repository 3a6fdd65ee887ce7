/*
 * Reads and writes a comment's reactions as untyped collections.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.IssueComment
import jetbrains.charisma.persistent.Reaction

object ReactionsProperty {
    fun get(comment: IssueComment): Collection<*>? = comment.reactions

    fun set(comment: IssueComment, value: Collection<*>?) {
        // Generic element types are erased at runtime, so this cast does not check the elements.
        @Suppress("UNCHECKED_CAST")
        comment.reactions = value as Collection<Reaction>
    }
}
