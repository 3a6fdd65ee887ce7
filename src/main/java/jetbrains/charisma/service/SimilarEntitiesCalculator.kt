/*
 * Finds issues and articles whose text resembles a given issue, or a given summary and
 * description, using the shared text searcher, and returns them as queries narrowed for the given
 * user. Each public method gets a raw entity iterable from the searcher and passes it to a private
 * filter. That filter wraps it in the current transient session, so every call must run where
 * DnqUtils has a current session. Issue results are permission-filtered only when applyPermissions
 * is true, while article results are always filtered by read access. Two tuning values are read
 * from system properties when the object is initialized.
 */
package jetbrains.charisma.service

import jetbrains.charisma.persistent.permissions
import jetbrains.charisma.persistent.textSearcher
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.asQuery
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.filterReadAccessible
import kotlin.jvm.JvmStatic
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence

object SimilarEntitiesCalculator {

  // an unparsable property value falls back to the default
  var SAME_PROJECT_SCORE_MULTIPLE: Float =
    (try { System.getProperty("jetbrains.charisma.similarIssues.sameProjectMultiple")?.toFloat() } catch (e: Throwable) { null }) ?: 1.6179775F
  /**
   * Read once at object initialization; later changes to the system property have no effect.
   */
  private val NOT_SIMILAR_THRESHOLD: Float =
    (try { System.getProperty("jetbrains.charisma.similarIssues.notSimilarThreshold")?.toFloat() } catch (e: Throwable) { null }) ?: 0.04F

  /**
   * Lets Java callers use a static call instead of going through INSTANCE.
   */
  @JvmStatic
  fun getNotSimilarThreshold(): Float = NOT_SIMILAR_THRESHOLD

  /**
   * entityIdScoreMap is handed unchanged to the searcher; it may be null.
   */
  fun findSimilarIssues(sample: XdIssue,
                        loggedInUser: XdUser,
                        applyPermissions: Boolean,
                        entityIdScoreMap: Map<EntityId, Float>?): XdQuery<XdIssue> {

    val textSearcher = textSearcher
    // The searcher gets the persistent entity behind the transient wrapper; the cast throws if the
    // sample's entity is not a TransientEntity.
    val similar = textSearcher.findSimilarIssues((sample.entity as TransientEntity).persistentEntity, entityIdScoreMap)
    return filterAccessibleIssues(similar, applyPermissions, loggedInUser)
  }

  /**
   * Same flow as the sample-based variant, but the searcher works from raw summary and description
   * text instead of a stored entity.
   */
  fun findSimilarIssues(summary: String, description: String,
                        loggedInUser: XdUser,
                        applyPermissions: Boolean,
                        entityIdScoreMap: Map<EntityId, Float>?): XdQuery<XdIssue> {

    val textSearcher = textSearcher
    val similar = textSearcher.findSimilarIssues(summary, description, entityIdScoreMap)
    return filterAccessibleIssues(similar, applyPermissions, loggedInUser)
  }

  /**
   * With applyPermissions false, every issue the searcher found is returned and loggedInUser is
   * ignored.
   */
  private fun filterAccessibleIssues(similar: EntityIterable, applyPermissions: Boolean, loggedInUser: XdUser): XdQuery<XdIssue> {
    val session = DnqUtils.getCurrentTransientSession()
    // The wrapper makes the persistent iterable usable in the current transient session, so it can
    // become an XdQuery of XdIssue.
    val wrapped = session.createPersistentEntityIterableWrapper(similar).asQuery(XdIssue)
    return (if (applyPermissions) permissions.applyPreserveDraftsAndDeleted(loggedInUser, wrapped) else wrapped)
  }

  /**
   * Unlike the issue lookups, there is no flag here, so read-access filtering always applies.
   */
  fun findSimilarArticles(sample: XdIssue, loggedInUser: XdUser,
                          entityIdScoreMap: Map<EntityId, Float>?): XdQuery<XdArticle> {
    val textSearcher = textSearcher
    val similar = textSearcher.findSimilarArticles((sample.entity as TransientEntity).persistentEntity, entityIdScoreMap)
    return filterAccessibleArticles(similar, loggedInUser)
  }

  fun findSimilarArticles(summary: String, description: String,
                          loggedInUser: XdUser,
                          entityIdScoreMap: Map<EntityId, Float>?): XdQuery<XdArticle> {

    val textSearcher = textSearcher
    val similar = textSearcher.findSimilarArticles(summary, description, entityIdScoreMap)
    return filterAccessibleArticles(similar, loggedInUser)

  }

  private fun filterAccessibleArticles(similar: EntityIterable, loggedInUser: XdUser): XdQuery<XdArticle> {
    val session = DnqUtils.getCurrentTransientSession()
    // Articles are checked one by one as a sequence, and the survivors are turned back into an
    // XdQuery.
    return session.createPersistentEntityIterableWrapper(similar).asQuery(XdArticle).asSequence().filterReadAccessible(loggedInUser).asQuery(XdArticle)

  }

}
