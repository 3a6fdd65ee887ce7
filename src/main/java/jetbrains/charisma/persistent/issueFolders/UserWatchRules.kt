/*
 * Presents one user's view of a watch folder or watch rule as a resource entity, exposing the
 * folder, the rule and a per-user pinned flag through property delegates. The pinned delegate
 * finds a folder, either the folder itself or the rule's watch folder, and reads or writes that
 * folder's pin state for the user. updateFrom copies pinned on top of the base copy, and the
 * access checks depend on the user.
 */
package jetbrains.charisma.persistent.issueFolders

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.components.impl.delegate.SingleValueResourceFactory
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.simple
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.persistent.XdWatchFolder
import kotlin.reflect.KProperty

open class UserWatchRules(
        @get:JsonIgnore
        override val user: XdUser? = null,
        @get:JsonIgnore
        open val folder: WatchFolder? = null,
        @get:JsonIgnore
        open val rule: WatchRule? = null
) : DelegateProvider<Entity>(), SecuredWatchRule {

    /**
     * Reading watchFolder requires both folder and user to be non-null; otherwise the !! throws.
     * It is filtered out when the user is not accessible.
     */
    open val watchFolder by editableDelegate { folder!! }.filter { _, _ -> user!!.isAccessible() }

    open val watchRule by readOnlyDelegate { rule }.resource(SingleValueResourceFactory())

    var pinned by delegate {
        object : PropertyDelegate<UserWatchRules, Boolean>(simple()) {
            override fun getValue(thisRef: UserWatchRules, property: KProperty<*>): Boolean {
                // The folder wins over the rule. With neither one, or with no user, reading yields
                // false.
                val folderToPin: XdWatchFolder = folder?.xdEntity
                        ?: rule?.xdEntity?.watchFolder
                        ?: return false
                val user = user
                        ?: return false
                // A null pin state reads as false rather than unknown.
                return folderToPin.isPinned(user) ?: false
            }

            override fun setValue(thisRef: UserWatchRules, property: KProperty<*>, value: Boolean) {
                // Writing uses the same folder-then-rule lookup. A missing folder or user makes
                // the write silently do nothing.
                val folderToPin: XdWatchFolder = folder?.xdEntity
                        ?: rule?.xdEntity?.watchFolder
                        ?: return
                val user = user
                        ?: return
                folderToPin.setPinned(user, value)
            }
        }
    }

    /**
     * The id comes only from folder, so an instance built from a rule alone throws here.
     */
    override val id: String
        get() = folder!!.id

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // pinned is copied from that in addition to whatever the base update copies.
        apply(that, UserWatchRules::pinned)
    }

    override fun isAccessible() = user!!.isAccessible()

    /**
     * Both supertypes supply canUpdate; SecuredWatchRule's version is chosen explicitly.
     */
    override fun canUpdate(): Boolean = super<SecuredWatchRule>.canUpdate()
}
