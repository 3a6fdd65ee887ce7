/*
 * Carries one lookup result: the requested REST type id, which serves as its id and must not be
 * null, plus an optional persistent type id.
 */
package jetbrains.charisma.service

import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.nullableDelegate

open class EntityTypeDescriptor(private val restTypeId: String? = null) : DelegateProvider<EntityTypeDescriptor>() {

    var persistentTypeId: String? by nullableDelegate()

    override val id: String
        get() = restTypeId!!

    override fun isAccessible(): Boolean {
        return true
    }
}
