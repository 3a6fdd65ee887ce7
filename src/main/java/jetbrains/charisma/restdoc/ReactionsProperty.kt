package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.IssueComment

/**
 * Reads and writes comment.reactions directly, and null passes through unchanged.
 */
object ReactionsProperty {
    fun get(comment: IssueComment): Collection<*>? = comment.reactions

    fun set(comment: IssueComment, value: Collection<*>?) {
        comment.reactions = value
    }
}
