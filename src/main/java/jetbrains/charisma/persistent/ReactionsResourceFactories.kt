package jetbrains.charisma.persistent

import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.metadata.MetaData
import kotlin.reflect.KMutableProperty1

/** Serves an issue's reactions: the current user adds and removes their own. */
object IssueReactionsResourceFactory : ResourceFactory<Issue, MutableCollection<Reaction>> {
    override fun getSubResourceForEntity(parent: Issue, property: KMutableProperty1<Issue, MutableCollection<Reaction>>,
                                         meta: MetaData<Issue, MutableCollection<Reaction>>): Any = ReactionSubResource(parent, property, meta)
}

/** Serves a comment's reactions: the current user adds and removes their own. */
object CommentReactionsResourceFactory : ResourceFactory<IssueComment, Collection<Reaction>> {
    override fun getSubResourceForEntity(parent: IssueComment, property: KMutableProperty1<IssueComment, Collection<Reaction>>,
                                         meta: MetaData<IssueComment, Collection<Reaction>>): Any = ReactionSubResource(parent, property, meta)
}
