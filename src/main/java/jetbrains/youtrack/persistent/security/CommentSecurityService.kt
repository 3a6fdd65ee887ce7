/*
 * Base for per-type comment security that narrows a comment query by the user's permitted groups.
 * filterOptimizedByUserGroups passes the query's underlying entity iterable, the user's transient
 * entity, the current persistent transaction and the query engine to
 * FilterCommentsByPermittedGroupsIterable, keyed by the subclass's entityTypeId. It then wraps the
 * result as a query of the subclass's xdEntityType.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.charisma.persistent.queries.getAsEntityIterable
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.persistent.XdComment
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.PerTypeEntitySecurity
import jetbrains.youtrack.security.FilterCommentsByPermittedGroupsIterable
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.queryEntities
import mu.KLogging

abstract class CommentSecurityService<C : XdComment> : PerTypeEntitySecurity<C> {
  val queryEngine: YouTrackTransientQueryEngine by ServiceLocator
  abstract val entityTypeId: Int

  /**
   * Needs an active database session, because it casts the current persistent session to
   * PersistentStoreTransaction and the user's entity to TransientEntity.
   */
  fun filterOptimizedByUserGroups(comments: XdQuery<out C>,
                                             user: XdUser): XdQuery<C> {
      return xdEntityType.queryEntities(
              FilterCommentsByPermittedGroupsIterable(
                user.entity as TransientEntity,
                DnqUtils.getCurrentPersistentSession() as PersistentStoreTransaction,
                queryEngine,
                comments.entityIterable.getAsEntityIterable(),
                entityTypeId
              )
      )
    }

  companion object : KLogging()
}
