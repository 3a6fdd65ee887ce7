/*
 * Restores subscriptions to every default saved query for a chosen set of users, and runs only
 * when a configuration flag is on. `apply` picks the users through optional include and exclude
 * groups, dropping super users and guests. One link scan then maps each user's local id to the ids
 * of the watch rules they own. For each default saved-query provider it gets or creates the query
 * and flushes. It then walks the users in batches, giving each user who lacks a rule on that query
 * a new one, or, with force restore, reusing the existing rule, and sets every subscription rule
 * type to true.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.persistent.DatabaseUtils
import jetbrains.charisma.persistent.queries.LinkRelatedIterableUtils
import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.charisma.watchfolder.savedQueriesProvider
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.core.persistent.user.XdSuperUser
import jetbrains.youtrack.persistent.XdWatchRule
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.toXd
import kotlinx.dnq.util.getDBName
import mu.KLogging

class RefactoringSubscribeToDefaultSearches : XdRefactoring() {
  companion object : KLogging() {
    private const val SHOULD_APPLY = "jetbrains.youtrack.refactoring.subscribeToDefaultSearches"
    private const val INCLUDE_GROUP = "$SHOULD_APPLY.includeGroup"
    private const val EXCLUDE_GROUP = "$SHOULD_APPLY.excludeGroup"
    private const val FORCE_RESTORE_SUBSCRIPTIONS = "$SHOULD_APPLY.forceSubscriptionRestore"
  }

  val engine: YouTrackTransientQueryEngine
    get() = ServiceLocator.getBean("queryEngine") as YouTrackTransientQueryEngine

  /**
   * Any parameter value other than exactly "true", including an absent one, leaves the refactoring
   * unapplied.
   */
  override fun shouldApply() = ConfigurationParameter.getParameter(SHOULD_APPLY) == "true"

  override fun apply() {
    val includeGroup = findGroup(INCLUDE_GROUP)
    val excludeGroup = findGroup(EXCLUDE_GROUP)

    // With no include group configured, every user is a candidate; super users are always removed.
    val includedBasicUsers =
      (includeGroup?.users ?: XdUser.all()).exclude(XdSuperUser.all())
    val usersList =
      (excludeGroup?.let { includedBasicUsers.exclude(it.users) } ?: includedBasicUsers)
        .asSequence()
        .filter { !it.isGuest }
        .toList()
    // Local ids let the link-scan callback filter owners without loading user entities.
    val usersSet = usersList.asSequence().map { it.entity.id.localId }.toSet()

    val txn = DnqUtils.getCurrentPersistentSession() as PersistentStoreTransaction
    val userRules = LinkedHashMap<Long, MutableList<EntityId>>()
    with(engine) {
      // The callback fires once per owner/rule pair; only selected users are kept, and their rule
      // ids are grouped per owner.
      LinkRelatedIterableUtils.calculate(txn, userType, watchRuleType, ownerLinkId) { key, value ->
        if (usersSet.contains(key)) {
          userRules[key]?.add(value) ?: userRules.put(key, arrayListOf(value))
        }
      }
    }

    val store = txn.store
    // An absent parameter means false, so existing subscriptions are left untouched.
    val forceRestore = ConfigurationParameter.getParameter(FORCE_RESTORE_SUBSCRIPTIONS)?.toBoolean() ?: false
    savedQueriesProvider.defaultSavedQueryProviders.forEach { provider ->
      val savedQuery = provider.getOrCreateSavedQuery()

      // flush pending changes before processing users
      flush()

      val subscriptionRules = provider.subscriptionRules
      // The query's rule ids are read once per provider, so each user check is a set lookup.
      val rules = DatabaseUtils.toIdSet(savedQuery.watchRules.entityIterable)
      usersList.processInBatches(progress(savedQuery), 10000) { user ->
        userRules[user.entity.id.localId].orEmpty().run {
          val session = DnqUtils.getCurrentTransientSession()
          // A user with no owned rules gets an empty list, so `rule` is null and a new rule is
          // created.
          val rule = this.firstOrNull { rules.contains(it) }
          if (rule == null || forceRestore) {
            // Under force restore an existing rule is wrapped in the current session and its flags
            // are set again, so no duplicate rule is added.
            val rule = rule?.run { session.newEntity(store.getEntity(this)).toXd<XdWatchRule>() }
                       ?: XdWatchRule.new {
                         owner = user
                         watchFolder = savedQuery
                       }
            subscriptionRules.forEach { type -> rule[type] = true }
          }
        }
      }
    }
  }

  private fun progress(savedQuery: XdSavedQuery) = "Restoring subscriptions on ${savedQuery.name}, %d users processed"

  /**
   * Yields null when the parameter is absent or no group has that name; if several match, the
   * first is taken.
   */
  private fun findGroup(nameOption: String) = (ConfigurationParameter.getParameter(nameOption))?.let { name ->
    XdUserGroup.query(XdUserGroup::name.getDBName() eq name).firstOrNull()
  }
}
