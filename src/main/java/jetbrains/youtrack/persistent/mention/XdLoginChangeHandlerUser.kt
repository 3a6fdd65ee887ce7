/*
 * Keeps one superuser entity in the transient store, made on first access: initSingleton sets it
 * up, gives it a login with a random suffix and a localized full name, and assigns a generated
 * password.
 */
package jetbrains.youtrack.persistent.mention

import java.util.Random
import jetbrains.charisma.Localization
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.ApiJsDocIgnore
import jetbrains.youtrack.core.persistent.user.XdSuperUser
import jetbrains.youtrack.core.security.AllowAllSecurity
import jetbrains.youtrack.core.user.PasswordGenerator
import kotlin.math.abs
import kotlinx.dnq.singleton.XdSingletonEntityType

/**
 * The user that mention renames after a login, project or issue id change run as.
 */
@ApiJsDocIgnore
@AllowAllSecurity
class XdLoginChangeHandlerUser(entity: Entity) : XdSuperUser(entity) {
    companion object : XdSingletonEntityType<XdLoginChangeHandlerUser>("LoginChangeHandlerUser", TransientStoreContainer) {
        override fun XdLoginChangeHandlerUser.initSingleton() {
            doInit(this)
            // abs drops the minus sign from a negative random value, so -42 gives
            // login_change_handler_42.
            login = "login_change_handler_" + abs(Random().nextInt())
            localize()
            PasswordGenerator.generateFor(this)
        }
    }

    /**
     * Sets only the full name from the localized text; the generated login is left as it is.
     */
    override fun localize() {
        fullName = Localization.loginChangeListenerUser()
    }
}
