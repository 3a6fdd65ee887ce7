package jetbrains.youtrack.core.security

import org.springframework.stereotype.Component

/**
 * Finds the permission that stands for an operation on entities of a type.
 */
@Component("permissionAux")
class PermissionAux {
    fun findPermission(entityType: String, operation: Operation): Permission =
            Permission.values().firstOrNull { it.entityType == entityType && it.operation == operation }
                    ?: throw IllegalArgumentException("No permission for $operation on $entityType")
}
