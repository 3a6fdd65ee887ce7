package jetbrains.youtrack.core.persistent.user

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.singleton.XdSingletonEntityType
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1

/**
 * A user or a group, which roles are granted to.
 */
abstract class XdAuthorityHolder(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdAuthorityHolder>()

    /**
     * Deleting the holder deletes its role assignments.
     */
    val grantedRoles by xdLink0_N(XdAssignedRole::holder, onDelete = OnDeletePolicy.CASCADE)
}

/**
 * Where a granted role applies: in one project or in all of them.
 */
abstract class XdScope(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdScope>()
}

class XdProjectScope(entity: Entity) : XdScope(entity) {
    companion object : XdNaturalEntityType<XdProjectScope>() {
        fun getOrCreate(project: XdProject): XdProjectScope =
                query(XdProjectScope::project eq project).firstOrNull() ?: new { this.project = project }
    }

    /**
     * Deleting the project deletes its scope.
     */
    var project by xdLink1(XdProject, onTargetDelete = OnDeletePolicy.CASCADE)
}

class XdGlobalScope(entity: Entity) : XdScope(entity) {
    companion object : XdSingletonEntityType<XdGlobalScope>()
}

/**
 * A role granted to a user or group in a scope. It goes with its role, scope and holder.
 */
class XdAssignedRole(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdAssignedRole>()

    var role by xdLink1(XdRole, onTargetDelete = OnDeletePolicy.CASCADE)
    var scope by xdLink1(XdScope, onTargetDelete = OnDeletePolicy.CASCADE)
    var holder: XdAuthorityHolder by xdLink1(XdAuthorityHolder::grantedRoles)

    /**
     * The project the role applies in, null when it applies in all of them.
     */
    val project: XdProject? get() = (scope as? XdProjectScope)?.project
}
