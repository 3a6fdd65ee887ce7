/*
 * Plugs XdUser's profile and starTag into the DNQ model as type extension properties.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdModelPlugin

import kotlin.reflect.KProperty1

import org.springframework.stereotype.Component

@Component
class UserXdModelPlugin : XdModelPlugin {

    /**
     * Each read of this getter builds a new list.
     */
    override val typeExtensions: List<KProperty1<out XdEntity, *>>
        get() = listOf(XdUser::profile, XdUser::starTag)
}
