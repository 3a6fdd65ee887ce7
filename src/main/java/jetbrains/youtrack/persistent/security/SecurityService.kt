/*
 * Routes access checks for any persistent entity to the security object registered for its entity
 * type. init runs after injection. It indexes the injected per-type securities by entity type name
 * and collects the types whose class carries AllowAllSecurity. isAccessible then looks up the
 * entity's runtime type, and allow-all types short-circuit to AllowAllEntitySecurity. The overload
 * that takes a project and a cache prefers a matching XdEntitySecurityService and otherwise falls
 * back to the plain check.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.AllowAllSecurity
import jetbrains.youtrack.core.security.EntitySecurity
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.PerTypeEntitySecurity
import jetbrains.youtrack.core.security.loggedInUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdModel
import kotlinx.dnq.util.enclosingEntityClass
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service
import javax.annotation.PostConstruct

@Service
class SecurityService {
    @Autowired(required = true)
    private lateinit var xdSecurityServices: List<PerTypeEntitySecurity<out XdEntity>>

    @Autowired(required = false)
    private var xdEntitySecurityServices: List<XdEntitySecurityService<out XdEntity>> = emptyList()

    private lateinit var allowAllSecurity: Set<String>

    lateinit var servicesByEntityType: Map<String, PerTypeEntitySecurity<*>>

    @PostConstruct
    fun init() {

        // associateBy keeps the last service when two share an entity type.
        servicesByEntityType = xdSecurityServices.associateBy { it.xdEntityType.entityType }
        allowAllSecurity = HashSet()

        XdModel.hierarchy.values.forEach {
            // Only the annotation's presence matters; its values are ignored.
            it.entityType.enclosingEntityClass.getAnnotationsByType(AllowAllSecurity::class.java).firstOrNull()?.let { _ ->
                allowAllSecurity += it.entityType.entityType
            }
        }
    }

    fun <T : XdEntity> isAccessible(xdEntity: T, operation: Operation = Operation.READ, user: XdUser = loggedInUser): Boolean {
        val xdSecurityService = getXdSecurityService(xdEntity)
        return xdSecurityService.isAccessible(xdEntity, operation, user)
    }

    /**
     * The check with a project and a cache goes to the entity type's XdEntitySecurityService where
     * there is one, else to the per-type security.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : XdEntity> isAccessible(xdEntity: T, project: XdProject?, operation: Operation, user: XdUser, securityCache: SecurityCache): Boolean {
        val type = xdEntity.entity.type
        // The first matching service wins. With no such beans the list stays empty and every call
        // takes the fallback.
        val service = xdEntitySecurityServices.firstOrNull { it.xdEntityType.entityType == type } as XdEntitySecurityService<T>?
        return service?.isAccessible(xdEntity, project, operation, user, securityCache) ?: isAccessible(xdEntity, operation, user)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : XdEntity> getXdSecurityService(xdEntity: T): EntitySecurity<T> {
        val type = xdEntity.entity.type
        // The allow-all check runs before the lookup, so an annotated type needs no registered
        // per-type security.
        if (type in allowAllSecurity) {
            return AllowAllEntitySecurity as EntitySecurity<T>
        }
        // A type that is neither annotated nor registered fails here instead of being allowed or
        // denied.
        val perTypeEntitySecurity = servicesByEntityType[type] ?: throw IllegalArgumentException("Unsupported type $type")
        return perTypeEntitySecurity as EntitySecurity<T>
    }
}
