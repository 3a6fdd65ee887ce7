/*
 * Defines the singleton system user that stands for an unidentified user. The library runs
 * initSingleton when it creates the single entity, and naturalWrap turns stored entities back into
 * this class. The user's full name comes from localize, which sets it to the localized
 * unidentified-user text.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.Localization
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiJsIgnore
import jetbrains.youtrack.core.persistent.user.XdSystemUser
import jetbrains.youtrack.core.security.AllowAllSecurity
import kotlinx.dnq.XdNaturalWrapper
import kotlinx.dnq.singleton.XdSingletonEntityType

@ApiClass
@ApiJsIgnore
@AllowAllSecurity
class XdUndefinedUser(entity: Entity) : XdSystemUser(entity) {
    companion object : XdSingletonEntityType<XdUndefinedUser>("UndefinedUser", TransientStoreContainer), XdNaturalWrapper {
        /**
         * localize runs after XdSystemUser.doInit, so its full name replaces any full name doInit
         * writes; the user is then passed to XdSearchRequest.new.
         */
        override fun XdUndefinedUser.initSingleton() {
            XdSystemUser.doInit(this)
            localize()
            XdSearchRequest.new(this)
        }

        override fun naturalWrap(entity: Entity): XdUndefinedUser = XdUndefinedUser(entity)
    }

    /**
     * Overrides the base localize so the name always comes from Localization.unidentifiedUser.
     */
    override fun localize() {
        this.fullName = Localization.unidentifiedUser()
    }
}
