package jetbrains.charisma.persistent.globalSettings

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import com.jetbrains.teamsys.dnq.database.EntityOperations

import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.gap.resource.components.EntityGetter
import jetbrains.gap.resource.components.EntityRemover
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security

import kotlin.reflect.KProperty1

object LogoResourceFactory : ReadOnlyResourceFactory<AppearanceSettings, Logo> {
    override fun getSubResourceForEntity(parent: AppearanceSettings,
                                         property: KProperty1<AppearanceSettings, Logo>,
                                         filter: ((AppearanceSettings, Any?) -> Boolean)?): Any {
        // Whether a logo blob is linked decides the variant: with no blob there is nothing to
        // delete, so no remover is offered.
        val oldXdBlob = parent.entity.getLink("logo")
        return when (oldXdBlob) {
            null -> object : LogoUploader(), EntityGetter<Logo> {
                override val baseType = Logo::class
                override fun doGet() = property.get(parent)
            }
            else -> object : LogoUploader(), EntityGetter<Logo>, EntityRemover<Logo> {
                override val baseType = Logo::class
                // Only clearing is supported: a non-null value throws, while null removes the
                // linked logo entity and reports the logo as gone.
                override fun doSet(value: Logo?): Logo? {
                    if (value != null) {
                        throw UnsupportedOperationException()
                    }
                    EntityOperations.remove(AssociationSemantics.getToOne(parent.entity, "logo"))
                    return null
                }

                override fun doGet() = property.get(parent)

                // Deleting needs admin update permission, which is stricter than reading, since
                // Logo is accessible to everyone.
                override fun assertDeleteAccess() {
                    assertAccess(security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP))
                }
            }
        }
    }
}
