/*
 * Serves entity queries for an issue-tracking model on top of TransientQueryEngine, overriding how
 * "get all of a type" is built and how two plain iterables are intersected. A request for every
 * entity of a type goes through instantiateGetAll: "Issue" is answered by an AllIssuesIterable,
 * other types become an EntitiesOfTypeIterable inside a persistent transaction, and everything
 * else falls back to the base engine. Numeric ids for entity types, links and properties are
 * resolved once during construction from a map built by preloadIds, and the underscore accessors
 * hand these cached ids out. onAfterInit must run before localContainer is read.
 */
package jetbrains.charisma.persistent.queries

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.StoreTransaction
import jetbrains.exodus.entitystore.iterate.EntitiesOfTypeIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.And
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.NodeBase
import jetbrains.exodus.query.PropertyEqual
import jetbrains.exodus.query.TreeKeepingEntityIterable
import jetbrains.exodus.query.UnaryNot
import jetbrains.exodus.query.metadata.ModelMetaData
import jetbrains.teamsys.dnq.runtime.queries.TransientQueryEngine
import jetbrains.youtrack.core.persistent.YouTrackQueryEngine
import jetbrains.youtrack.spring.controller.BeanContainer
import jetbrains.youtrack.spring.controller.WebLocalScope
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.spring.runtime.ServiceLocatorListener

class YouTrackTransientQueryEngine private constructor(mmd: ModelMetaData,
                                                       store: PersistentEntityStoreImpl,
                                                       types : Map<String, Int>) : TransientQueryEngine(mmd, store), YouTrackQueryEngine, ServiceLocatorListener {
    /**
     * Stays unassigned until onAfterInit runs, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var localContainer : BeanContainer

    /**
     * Computes the id map with preloadIds before delegating to the primary constructor, so the map
     * is ready when the id fields below are initialized.
     */
    constructor(mmd: ModelMetaData, store: PersistentEntityStoreImpl):
            this(mmd, store, preloadIds(store)) {}

    override fun onAfterInit() {
        localContainer = WebLocalScope.getContainer()
        ServiceLocator.getOptionalBean("textIndexManager") // looked up only for its side effect
    }

    /**
     * Only delegates to the base engine, but it fixes the inferred return type that
     * excludeDraftsAndDeleted declares as TreeKeepingEntityIterable.
     */
    override fun query(instance: Iterable<Entity>?, entityType: String, tree: NodeBase) = super.query(instance, entityType, tree)

    /**
     * Takes the store's current transaction instead of one passed in by the caller.
     */
    override fun instantiateGetAll(entityType: String): EntityIterable =
        instantiateGetAll(persistentStore.andCheckCurrentTransaction, entityType)

    /**
     * The "Issue" check comes before the transaction-type check, so issues are always built by
     * getAllIssues. That call uses the store's current transaction, not the txn given here.
     */
    override fun instantiateGetAll(txn: StoreTransaction, entityType: String): EntityIterable {
        if ("Issue" == entityType) {
            return getAllIssues()
        }
        if (txn !is PersistentStoreTransaction) {
            return super.instantiateGetAll(txn, entityType)
        }
        // The false argument means looking up an unknown type name does not register it. An
        // unknown name gets a negative id, and the method then returns the empty iterable instead
        // of a type scan.
        val typeId = persistentStore.getEntityTypeId(txn, entityType, false)
        return if (typeId < 0)
            EntityIterableBase.EMPTY
        else
            EntitiesOfTypeIterable(txn, typeId)
    }

    /**
     * Applies only when both inputs are persistent iterables and at least one source is a
     * text-search iterable. The order-saving intersection is then called on the other side, with
     * the text-search source as its argument. When both sources are text-search, left is checked
     * first and becomes the argument. All other cases go to the base implementation.
     */
    override fun intersectNonTrees(left: Iterable<Entity>, right: Iterable<Entity>): Iterable<Entity> {
        if (isPersistentIterable(left) && isPersistentIterable(right)) {
            val leftSrc = (left as EntityIterableBase).getSource()
            val rightSrc = (right as EntityIterableBase).getSource()
            if (isTextSearchIterable(leftSrc)) {
                return wrap(rightSrc.intersectSavingOrder(leftSrc))
            }
            if (isTextSearchIterable(rightSrc)) {
                return wrap(leftSrc.intersectSavingOrder(rightSrc))
            }
        }
        return super.intersectNonTrees(left, right)
    }

    /**
     * Unlike getAllIssues, this builds the issue iterable for the given transaction and registers
     * it there.
     */
    override fun registerStickyObjects(txn: PersistentStoreTransaction) {
        AllIssuesIterable(this, txn).register(txn)
    }

    override fun getAllIssues(): EntityIterableBase {
        return AllIssuesIterable(this, persistentStore.andCheckCurrentTransaction)
    }

    override fun getAllUsersInUserBundles(): EntityIterableBase {
        return AllUsersInUserBundlesIterable(this, persistentStore.andCheckCurrentTransaction)
    }

    /**
     * Keeps issues whose draftOwner link is empty and whose deleted property is not true. An issue
     * with no deleted value at all still passes, because the test is a negation rather than a
     * match on false.
     */
    fun excludeDraftsAndDeleted(issues: Iterable<Entity>?): TreeKeepingEntityIterable {
        return query(issues, "Issue", And(LinkEqual("draftOwner", null), UnaryNot(PropertyEqual("deleted", true))))
    }

    override val priority: Int
        get() = 100

    /**
     * This accessor and the ones below only return ids cached in the fields further down. They do
     * no lookup of their own.
     */
    override fun _issueType(): Int {
        return issueType
    }

    override fun _issueCommentType(): Int {
        return issueCommentType
    }

    override fun _articleCommentType(): Int {
        return articleCommentType
    }

    override fun _groupType(): Int {
        return userGroupType
    }

    override fun _permittedGroupLinkId(): Int {
        return permittedGroupLinkId
    }

    override fun _issueAttachmentType(): Int {
        return issueAttachmentType
    }

    override fun _baseCommentType(): Int {
        return baseCommentType
    }

    override fun _attachmentsLinkId(): Int {
        return attachmentsLinkId
    }

    /**
     * Each field is set once, in declaration order, while the primary constructor runs. Every
     * getId call receives the types map and a reference to the field being initialized.
     */
    val projectType: Int = getId(types, ::projectType)
    val organizationType: Int = getId(types, ::organizationType)

    val userType: Int = getId(types, ::userType)
    val issueType: Int = getId(types, ::issueType)
    val userGroupType: Int = getId(types, ::userGroupType)
    val userRoleType: Int = getId(types, ::userRoleType)
    val globalRoleType: Int = getId(types, ::globalRoleType)
    val issueCommentType: Int = getId(types, ::issueCommentType)
    val articleCommentType: Int = getId(types, ::articleCommentType)
    val baseCommentType: Int = getId(types, ::baseCommentType)
    val issueTagType: Int = getId(types, ::issueTagType)
    val savedQueryType: Int = getId(types, ::savedQueryType)
    val issueAttachmentType: Int = getId(types, ::issueAttachmentType)
    val usersBundleType: Int = getId(types, ::usersBundleType)
    val persistentEventType: Int = getId(types, ::persistentEventType)
    val watchRuleType: Int = getId(types, ::watchRuleType)
    val importedPersistentEventType: Int = getId(types, ::importedPersistentEventType)

    val projectLinkId: Int = getId(types, ::projectLinkId)
    val issuesLinkId: Int = getId(types, ::issuesLinkId)
    val reporterLinkId: Int = getId(types, ::reporterLinkId)
    val permittedUserLinkId: Int = getId(types, ::permittedUserLinkId)
    val visibleIssuesLinkId: Int = getId(types, ::visibleIssuesLinkId)
    val visibleCommentsLinkId: Int = getId(types, ::visibleCommentsLinkId)
    val groupsLinkId: Int = getId(types, ::groupsLinkId)
    val permittedGroupLinkId: Int = getId(types, ::permittedGroupLinkId)
    val securedIssuesLinkId: Int = getId(types, ::securedIssuesLinkId)
    val securedCommentsLinkId: Int = getId(types, ::securedCommentsLinkId)
    val authorLinkId: Int = getId(types, ::authorLinkId)
    val draftOwnerLinkId: Int = getId(types, ::draftOwnerLinkId)
    val aggregatedUsersLinkId: Int = getId(types, ::aggregatedUsersLinkId)
    val attachmentsLinkId: Int = getId(types, ::attachmentsLinkId)

    val ownerLinkId: Int = getId(types, ::ownerLinkId)

    val namePropertyId: Int = getId(types, ::namePropertyId)
    val summaryPropertyId: Int = getId(types, ::summaryPropertyId)
    val descriptionPropertyId: Int = getId(types, ::descriptionPropertyId)
    val duplicateClusterPropertyId: Int = getId(types, ::duplicateClusterPropertyId)
    val createdPropertyId: Int = getId(types, ::createdPropertyId)
    val updatedPropertyId: Int = getId(types, ::updatedPropertyId)
    val resolvedPropertyId: Int = getId(types, ::resolvedPropertyId)
    val deletedPropertyId: Int = getId(types, ::deletedPropertyId)
    val numberInProjectPropertyId: Int = getId(types, ::numberInProjectPropertyId)

    //and user
    val loginPropertyId: Int = getId(types, ::loginPropertyId)
    val emailPropertyId: Int = getId(types, ::emailPropertyId)
    val bannedPropertyId: Int = getId(types, ::bannedPropertyId)

    //and user role
    val maskPropertyId: Int = getId(types, ::maskPropertyId)

    //and user group
    val memberNamePropertyId: Int = getId(types, ::memberNamePropertyId)
}
