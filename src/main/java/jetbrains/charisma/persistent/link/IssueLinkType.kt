/*
 * Exposes a stored XdIssueLinkPrototype as a public REST entity: the name and direction texts and
 * the two flags are delegated properties backed by the stored entity, while readOnly and
 * usagesCount are read straight from it. Anyone may read a link type, but only users with
 * ADMIN_UPDATE_APP may change one, and an update copies the eight editable properties from the
 * incoming entity.
 */
package jetbrains.charisma.persistent.link

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.long
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.persistent.XdIssueLinkPrototype

@RestPublic
open class IssueLinkType : DatabaseEntity() {
    override val xdEntity: XdIssueLinkPrototype by entityDelegate()

    /**
     * The stored numeric id is exposed under the name uid, and it is read-only.
     */
    open val uid by long().by("id")
    var name by string()
    var localizedName by string()
    var sourceToTarget by string()
    var localizedSourceToTarget by string()
    var targetToSource by string()
    var localizedTargetToSource by string()
    var directed by boolean()
    var aggregation by boolean()
    /**
     * Computed from the stored entity on each read and never copied by updateFrom.
     */
    open val readOnly: Boolean get() = xdEntity.isReadOnly
    open val usagesCount: Int get() = xdEntity.usagesCount

    /**
     * Reading is open to every caller; only writes check a permission.
     */
    override fun isAccessible(): Boolean = true

    /**
     * Same permission that IssueLinkTypeResource.assertUpdateAccess demands for updates through
     * the collection resource.
     */
    override fun canUpdate(): Boolean {
        return security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)
    }

    /**
     * The base update runs first, then each listed property is copied from that; uid, readOnly and
     * usagesCount are not in the list, so clients cannot overwrite them.
     */
    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        val simpleProps = arrayListOf(
                IssueLinkType::name,
                IssueLinkType::localizedName,
                IssueLinkType::sourceToTarget,
                IssueLinkType::localizedSourceToTarget,
                IssueLinkType::targetToSource,
                IssueLinkType::localizedTargetToSource,
                IssueLinkType::directed,
                IssueLinkType::aggregation
        )
        for (prop in simpleProps) {
            apply(that, prop)
        }
    }
}
