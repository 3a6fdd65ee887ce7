/*
 * An organization groups projects and user groups and keeps a denormalised set of their users,
 * which denormalizeUsers rebuilds from the groups; access checks go to the security service.
 */
package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.persistent.security.securityService
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

/**
 * A set of projects and the groups of people who work in them.
 */
class XdOrganization(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdOrganization>("Organization", TransientStoreContainer)

    /**
     * Key and name must each be unique across all organizations.
     */
    var key by xdRequiredStringProp(unique = true)
    var name by xdRequiredStringProp(unique = true)
    var description by xdStringProp()
    var created by xdLongProp()
    /**
     * Required, but a default is filled in when unset, so a new organization passes validation
     * without an icon.
     */
    var iconUrl by xdRequiredStringProp(default = { _, _ -> "" })

    /**
     * Inverse of XdProject.organization: the projects whose organization is this one.
     */
    val projects by xdLink0_N(XdProject::organization)
    val groups by xdLink0_N(XdUserGroup)

    /**
     * The members of all the groups, kept up to date by OrganizationUserDenormalizationListener.
     */
    val users by xdLink0_N(XdUser)

    /**
     * Clearing first drops the users of groups that were removed; then the aggregatedUsers of each
     * group are added in turn.
     */
    fun denormalizeUsers() {
        users.clear()
        groups.asSequence().forEach { users.addAll(it.aggregatedUsers) }
    }

    /**
     * The user defaults to the logged-in one.
     */
    fun isAccessible(operation: Operation, user: XdUser = loggedInUser): Boolean =
        securityService.isAccessible(this, operation, user)
}
