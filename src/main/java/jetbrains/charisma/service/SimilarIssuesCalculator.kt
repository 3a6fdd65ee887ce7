/*
 * Finds issues similar to a sample through the text index and holds two tuning numbers read from
 * JVM system properties when the object is first used; a missing or non-float value falls back to
 * the default. findSimilar wraps the index result into the current transient session, optionally
 * filters it by the logged-in user's permissions, and returns it as an XdIssue query.
 */
package jetbrains.charisma.service

import jetbrains.exodus.database.TransientEntity
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery

object SimilarIssuesCalculator {
  @Suppress("MemberVisibilityCanBePrivate")
  var SAME_PROJECT_SCORE_MULTIPLE = System.getProperty("jetbrains.charisma.similarIssues.sameProjectMultiple").let { multiple ->
    try { multiple?.toFloat() } catch (e: Throwable) { null } ?: 1.6179775f
  }
  /**
   * Readable from outside only through getNotSimilarThreshold, and unlike the public multiple it
   * can't be set from outside.
   */
  private var NOT_SIMILAR_THRESHOLD = System.getProperty("jetbrains.charisma.similarIssues.notSimilarThreshold").let { multiple ->
    try { multiple?.toFloat() } catch (e: Throwable) { null } ?: 0.04f
  }

  @JvmStatic
  fun getNotSimilarThreshold() = NOT_SIMILAR_THRESHOLD

  fun findSimilar(sample: XdIssue, loggedInUser: XdUser, applyPermissions: Boolean): XdQuery<XdIssue> {
    val similar = jetbrains.charisma.persistent.textIndexManager.findSimilarIssues((sample.entity as TransientEntity).persistentEntity)
    val session = DnqUtils.getCurrentTransientSession()
    val similarIssuesWithPersistentWrapper = session.createPersistentEntityIterableWrapper(similar)
    val filteredSimilarIssues = if (applyPermissions) {
      jetbrains.charisma.persistent.permissions.applyPreserveDraftsAndDeleted(loggedInUser.entity, similarIssuesWithPersistentWrapper)
    } else similarIssuesWithPersistentWrapper
    return filteredSimilarIssues
      .asQuery(XdIssue)
  }

}
