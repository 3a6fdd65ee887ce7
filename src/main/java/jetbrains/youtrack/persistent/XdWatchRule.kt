package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.watch.RuleType
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink1

/**
 * A user's subscription to a tag or saved search: the mask holds one bit per rule type.
 */
class XdWatchRule(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdWatchRule>("WatchRule", TransientStoreContainer)

    var owner: XdUser by xdLink1(XdUser::watchRules)

    var watchFolder: XdWatchFolder by xdLink1(XdWatchFolder::watchRules)

    var mask by xdIntProp()

    operator fun get(type: RuleType): Boolean = RuleType.matches(mask, type.mask)

    operator fun set(type: RuleType, on: Boolean) {
        mask = if (on) mask or type.mask else mask and type.mask.inv()
    }

    /**
     * Takes on the rule types of [other], a rule for the same folder, and deletes it.
     */
    fun merge(other: XdWatchRule) {
        mask = mask or other.mask
        other.delete()
    }
}
