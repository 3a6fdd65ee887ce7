/*
 * Defines a singleton system user that stands in for deleted accounts. On first creation it runs
 * the system-user initialisation, sets a localized full name and creates a search request for
 * itself. The companion can also return the localized name for any requested locale.
 */
package jetbrains.youtrack.persistent

import java.util.Locale

import jetbrains.charisma.Localization
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiJsIgnore
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.user.XdSystemUser
import jetbrains.youtrack.core.security.AllowAllSecurity

import kotlinx.dnq.XdNaturalWrapper
import kotlinx.dnq.singleton.XdSingletonEntityType

@ApiClass
@AllowAllSecurity
@ApiJsIgnore
class XdDeletedUser(entity: Entity) : XdSystemUser(entity) {
    companion object : XdSingletonEntityType<XdDeletedUser>("DeletedUser", TransientStoreContainer), XdNaturalWrapper {
        /**
         * Lets the entity store build this type from a raw entity.
         */
        override fun naturalWrap(entity: Entity) = XdDeletedUser(entity)

        override fun XdDeletedUser.initSingleton() {
            XdSystemUser.doInit(this)
            localize()
            // Gives the singleton its own saved search request at creation.
            XdSearchRequest.new(this)
        }

        /**
         * Uses the caller's locale rather than the one localize() uses.
         */
        fun getDeletedUserName(locale: Locale) =
            localizer.getMsgInLocale(Localization.deletedUserId, locale)
    }

    override fun localize() {
        fullName = Localization.deletedUser()
    }
}
