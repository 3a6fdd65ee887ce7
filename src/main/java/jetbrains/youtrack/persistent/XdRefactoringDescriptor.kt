/*
 * Records each applied refactoring by its uid in the transient store, one descriptor per uid.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdRequiredStringProp

/**
 * Marks a refactoring of the stored data as applied.
 */
class XdRefactoringDescriptor(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdRefactoringDescriptor>("RefactoringDescriptor", TransientStoreContainer)

    /**
     * A second descriptor with the same uid breaks the unique constraint.
     */
    var uid by xdRequiredStringProp(unique = true)
}
