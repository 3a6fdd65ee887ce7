/*
 * Spring component that plugs into the entity model and contributes four XdWatchFolder properties,
 * read and update permissions for groups and users, as type extensions.
 */
package jetbrains.youtrack.persistent

import kotlin.reflect.KProperty1
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdModelPlugin
import org.springframework.stereotype.Component

@Component
class CommonPersistentExtensions : XdModelPlugin {

    /**
     * A getter, so each read builds a new list.
     */
    override val typeExtensions: List<KProperty1<out XdEntity, *>> get() = listOf(
            XdWatchFolder::_permittedReadUserGroups,
            XdWatchFolder::_permittedReadUsers,
            XdWatchFolder::_permittedUpdateUserGroups,
            XdWatchFolder::_permittedUpdateUsers
    )
}
