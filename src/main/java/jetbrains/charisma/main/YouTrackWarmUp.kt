/*
 * Warms the entity store after start-up, except on secondary nodes. warmUp makes the environment
 * read-only and waits up to 60000 ms for running transactions. Then, in an exclusive transaction,
 * it registers the query engine's sticky objects and, if caching is on, iterates entities and
 * properties of common types plus any configured extra property indices. The previous read-only
 * flag is restored afterwards, even if a step throws.
 */
package jetbrains.charisma.main

import jetbrains.charisma.persistent.isReadonly
import jetbrains.charisma.persistent.multinode.isSecondary
import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.exodus.core.execution.locks.Latch
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.isYoutrackHosted
import jetbrains.youtrack.core.persistent.persistentDataEnvironment
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.spring.runtime.ServiceLocator
import mu.KLogging

object YouTrackWarmUp : KLogging() {

  /**
   * Holds the application metadata entity. Its warmUp computes the entity's position in an
   * iterable, which walks the iterable so that its result gets evaluated.
   */
  private class AMD(val amd: TransientEntity) {
    private fun warmUp(iterable: EntityIterable): Int {
      return iterable.indexOf(amd.persistentEntity)
    }

    fun warmUpAll() {
      // This needs a current persistent session that is a PersistentStoreTransaction. warmUpAll is
      // called inside the exclusive transaction opened by warmUp.
      val session = DnqUtils.getCurrentPersistentSession()
      val txn = session as PersistentStoreTransaction
      val queryEngine = YouTrackWarmUp.queryEngine
      // Each of these calls iterates every entity of one type, and each call after them iterates
      // one property of a type, so the store reads that data once here.
      WarmupableEntitiesOfTypeIterable(txn, queryEngine.projectType).warmUp()
      WarmupableEntitiesOfTypeIterable(txn, queryEngine.userType).warmUp()
      WarmupableEntitiesOfTypeIterable(txn, queryEngine.userGroupType).warmUp()
      WarmupableEntitiesOfTypeIterable(txn, queryEngine.issueTagType).warmUp()
      WarmupableEntitiesOfTypeIterable(txn, queryEngine.savedQueryType).warmUp()
      WarmupableEntitiesOfTypeIterable(txn, queryEngine.watchRuleType).warmUp()
      WarmupableEntitiesOfTypeIterable(txn, queryEngine.issueCommentType).warmUp()
      WarmupableEntitiesOfTypeIterable(txn, queryEngine.articleCommentType).warmUp()
      WarmupableEntitiesOfTypeIterable(txn, queryEngine.persistentEventType).warmUp()
      WarmupablePropertiesIterable(txn, queryEngine.issueType, queryEngine.createdPropertyId).warmUp()
      WarmupablePropertiesIterable(txn, queryEngine.issueType, queryEngine.updatedPropertyId).warmUp()
      WarmupablePropertiesIterable(txn, queryEngine.issueType, queryEngine.resolvedPropertyId).warmUp()
      WarmupablePropertiesIterable(txn, queryEngine.issueType, queryEngine.deletedPropertyId).warmUp()
      WarmupablePropertiesIterable(txn, queryEngine.issueType, queryEngine.numberInProjectPropertyId).warmUp()
      WarmupablePropertiesIterable(txn, queryEngine.userType, queryEngine.loginPropertyId).warmUp()
      WarmupablePropertiesIterable(txn, queryEngine.userType, queryEngine.emailPropertyId).warmUp()
      WarmupablePropertiesIterable(txn, queryEngine.userType, queryEngine.bannedPropertyId).warmUp()
      WarmupablePropertiesIterable(txn, queryEngine.userGroupType, queryEngine.namePropertyId).warmUp()
      WarmupablePropertiesIterable(txn, queryEngine.userGroupType, queryEngine.maskPropertyId).warmUp()
      WarmupablePropertiesIterable(txn, queryEngine.persistentEventType, queryEngine.memberNamePropertyId).warmUp()
      WarmupablePropertiesIterable(txn, queryEngine.importedPersistentEventType, queryEngine.memberNamePropertyId).warmUp()
      (txn.find("User", "banned", true) as EntityIterableBase).toSet(txn)
      warmUp(txn.findWithLinks("Issue", "draftOwner"))
    }

  }

  /**
   * The query engine is looked up from the service locator on every access rather than cached.
   */
  private val queryEngine: YouTrackTransientQueryEngine
    get() = ServiceLocator.getBean("queryEngine") as YouTrackTransientQueryEngine
  private val TRANSACTION_WAIT_TIME = 60000L

  fun warmUp() {
    if (isSecondary) {
      return
    }
    logger.info { "Warm up started" }
    val warmUpStarted = System.currentTimeMillis()
    val ec = persistentDataEnvironment.environmentConfig
    // The mode is saved so the finally block restores whatever the environment had before, not
    // simply false.
    val ro = isReadonly
    try {
      ec.setEnvIsReadonly(true)

      val latch = Latch.create()
      latch.acquire()
      persistentDataEnvironment.executeTransactionSafeTask { latch.release() }
      // A timeout is logged, but warm up continues.
      if (!latch.acquire(TRANSACTION_WAIT_TIME)) {
        logger.error { "Failed to wait for transactions to finish before warm up" }
      }

      persistentEntityStore.executeInExclusiveTransaction { txn ->
        queryEngine.registerStickyObjects(txn as PersistentStoreTransaction)

        // This part is skipped when caching is disabled. On hosted installations it runs only if
        // the system property jetbrains.youtrack.hosted.forceWarmUp is true. The sticky objects
        // above are registered in every case.
        if (!persistentEntityStore.config.isCachingDisabled
            && (!isYoutrackHosted || java.lang.Boolean.getBoolean("jetbrains.youtrack.hosted.forceWarmUp"))) {
          AMD(xdApplicationMetaData.entity as TransientEntity).warmUpAll()
          warmupCustomPropertyIndices(txn as PersistentStoreTransaction)
        }
      }
    } finally {
      ec.setEnvIsReadonly(ro)
    }
    logger.info { "Warm up finished in ${System.currentTimeMillis() - warmUpStarted} ms" }
  }
}
