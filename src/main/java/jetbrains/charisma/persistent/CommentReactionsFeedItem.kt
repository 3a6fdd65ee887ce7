/*
 * Pairs one comment with its reactions for a feed; both are kept as store entities and converted
 * to REST resources each time comment and reactions are read.
 */
package jetbrains.charisma.persistent

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.core.persistent.XdReaction
import jetbrains.youtrack.gaprest.db.helpers.kt
import jetbrains.youtrack.persistent.XdIssueComment

/**
 * A comment of the reactions feed with the reactions it got.
 */
open class CommentReactionsFeedItem(
    @get:JsonIgnore val xdComment: XdIssueComment? = null,
    @get:JsonIgnore val xdReactions: List<XdReaction> = emptyList()
) : DelegateProvider<CommentReactionsFeedItem>() {
    /**
     * Without a comment the id falls back to the one DelegateProvider supplies.
     */
    override val id: String get() = xdComment?.xdId ?: super.id

    /**
     * A null comment gives a null property; reactions default to an empty list.
     */
    open val comment: IssueComment? by readOnlyDelegate { xdComment?.entity?.kt<IssueComment>() }

    open val reactions: List<Reaction> by readOnlyDelegate { xdReactions.map { it.entity.kt<Reaction>() } }
}
