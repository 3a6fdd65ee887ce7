/*
 * Exposes a stored XdWatchRule as a REST entity with an owner, a folder, a mask-based rule list
 * and per-user notification rule types. Access checks go through user, which is read from owner,
 * so owner must be set before user, isAccessible or notifications are used. updateFrom applies an
 * incoming WatchRule in a fixed order: base fields, then owner resolved to the stored User, then a
 * permission check, then rules, then folder re-attachment, and last notification updates matched
 * by id.
 */
package jetbrains.charisma.persistent.issueFolders

import com.fasterxml.jackson.annotation.JsonIgnore
import com.jetbrains.teamsys.dnq.association.AggregationAssociationSemantics
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.BidirFromManyWrapper
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.db.util.findSecured
import jetbrains.youtrack.gaprest.db.util.toKt
import jetbrains.youtrack.gaprest.exception.require
import jetbrains.youtrack.persistent.XdWatchRule
import javax.ws.rs.ForbiddenException

open class WatchRule : DatabaseEntity(), SecuredWatchRule {
    override val xdEntity: XdWatchRule by entityDelegate()

    // Visible only while the owning user is accessible
    open val watchFolder: WatchFolder by editableDelegate { xdEntity.watchFolder.toKt() as WatchFolder }.filter { _, _ -> user.isAccessible() }

    var owner: User? by nullableDelegate {
        BidirFromManyWrapper<WatchRule, User>(User::class.java, "watchRules", LinkMetaData(null, ChildLinkResourceFactory()))
    }
    /**
     * The rule list is read and written through the entity's mask property by RulesDelegate.
     */
    var rules: List<WatchRuleType> by delegate {
        RulesDelegate(this, PropertyMetaData("mask", null))
    }

    /**
     * Kept out of JSON output, and throws NullPointerException when owner is null.
     */
    @get:JsonIgnore
    override val user: XdUser
        get() = owner!!.xdEntity

    override fun isAccessible(): Boolean {
        return user.isAccessible()
    }

    override fun canUpdate(): Boolean = super<SecuredWatchRule>.canUpdate()

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        that as WatchRule

        // Owner is resolved with find() to the stored User rather than taken from the request
        // object; it must be a user whose rules the caller may change.
        apply(that, WatchRule::owner, { watchRule: WatchRule -> watchRule.owner!!.find() });
        // Checked only when the update carries an owner, and after that owner has been applied, so
        // canUpdate runs with the new owner in place.
        if (that.provides(WatchRule::owner) && !canUpdate()) throw ForbiddenException()
        apply(that, WatchRule::rules);

        // Re-attach this rule to the (secured) folder given in the update
        if (that.provides(WatchRule::watchFolder))
            AggregationAssociationSemantics.setManyToOne(that.watchFolder.findSecured().entity, "watchRules", "watchFolder", entity)

        if (that.provides(WatchRule::notifications)) {
            // Each incoming notification must carry an id, and one whose id matches no current
            // entry is skipped without error.
            that.notifications.forEach {
                require(it, UserWatchRuleType::id)
                notifications.firstOrNull { notif -> notif.id == it.id }?.updateFrom(it)
            }
        }
    }

    /**
     * Holds one UserWatchRuleType per rule type in the folder's notificationsRules, each bound to
     * this rule's user and folder.
     */
    open val notifications: List<UserWatchRuleType> by readOnlyDelegate(RuleTypesResourceFactory) {
        val folder = watchFolder
        folder.notificationsRules.map { UserWatchRuleType(user = user, folder = folder.xdEntity, type = it) }
    }

}
