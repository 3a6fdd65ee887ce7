/*
 * Exposes a user's comment templates as a read-only REST sub-resource. For each parent user the
 * factory builds an anonymous Xodus child-sequence resource. Its listings come from the sorted
 * template query and are wrapped back into CommentTemplate views, and update access depends on the
 * logged-in user's rights over that user.
 */
package jetbrains.charisma.persistence.user

import javax.ws.rs.ForbiddenException

import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.resource.XodusChildEntitySequenceResource
import jetbrains.youtrack.persistent.comment.getSortedCommentTemplates

import kotlin.reflect.KProperty1

object CommentTemplatesResourceFactory : ReadOnlyResourceFactory<User, List<CommentTemplate>> {
    override fun getSubResourceForEntity(parent: User, property: KProperty1<User, List<CommentTemplate>>,
                                         filter: ((User, Any?) -> Boolean)?): Any {
        return object : XodusChildEntitySequenceResource<User, CommentTemplate>(
                parent, User::commentTemplates,
                LinkMetaData<User, Collection<CommentTemplate>>()) {

            /**
             * The query goes unchanged to getSortedCommentTemplates, so matching and order come
             * from that call; each resulting entity is rewrapped as a CommentTemplate.
             */
            override fun filterAll(query: String?) = parent.xdEntity.getSortedCommentTemplates(query).map { XodusDatabase.wrap(CommentTemplate::class.java, it.entity) }

            /**
             * A null query means the full listing shares the filtered listing's sort order.
             */
            override fun getAll() = filterAll(null);

            override fun assertUpdateAccess() {
                // The check is against the parent user's entity, not the template, with UPDATE as
                // the operation.
                if (!isAccessible(parent.xdEntity, Operation.UPDATE, loggedInUser)) {
                    throw ForbiddenException("You can't update this user")
                }
            }
        }
    }
}
