/*
 * After Spring constructs this bean, it walks the entity hierarchy below XdUser and registers each
 * collected subtype with XodusDatabase so that it is served through the User class.
 */
package jetbrains.charisma.persistence.user

import javax.annotation.PostConstruct

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.XodusDatabase

import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel
import kotlinx.dnq.util.XdHierarchyNode

import org.springframework.stereotype.Component

@Component
class UserGapModelExtension {

    @PostConstruct
    fun onAfterInit() {
        val node = XdModel.hierarchy[XdUser.entityType]!!
        val result = hashSetOf<XdEntityType<*>>()
        collectSubclasses(result, node)
        // XdUser itself is excluded; only its subtypes get mapped to User
        result.remove(XdUser)

        result.forEach {
            // A type the database rejects with IllegalArgumentException is skipped, so one failure
            // does not stop the remaining registrations.
            try {
                XodusDatabase.registerMapping(it, User::class)
            } catch (e: IllegalArgumentException) {
                // ignore
            }
        }
    }

    private fun collectSubclasses(result: HashSet<XdEntityType<*>>, node: XdHierarchyNode) {
        // The add call returns false for a type already in the set, which stops the recursion from
        // walking that branch twice.
        if (result.add(node.entityType)) {
            node.children.forEach {
                collectSubclasses(result, it)
            }
        }
    }

}
