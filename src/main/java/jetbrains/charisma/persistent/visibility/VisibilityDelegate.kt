/*
 * Exposes an entity's visibility as a delegated property: reading gives a limited view when the
 * entity is secured and an unlimited one otherwise, and writing either opens the entity to all
 * users or copies a limited visibility onto it. Subclasses supply the user and group property
 * names, the secured test, the reset action and the implicitly permitted users. When the request
 * asks for a check, a writer without the hidden-stuff read permission cannot save a visibility
 * that would leave them out.
 */
package jetbrains.charisma.persistent.visibility

import javax.ws.rs.ClientErrorException

import jetbrains.charisma.main.ChildResourceFactory
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.youtrack.core.persistent.visibility.VisibilityPolicy
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.spring.controller.BaseApplication

import kotlin.reflect.KProperty

import kotlinx.dnq.query.asSequence

abstract class VisibilityDelegate<T : DatabaseEntity> : LinkDelegate<T, Visibility?>(
        LinkMetaData(resourceFactory = ChildResourceFactory<DatabaseEntity, Visibility>() as ResourceFactory<T, Visibility?>)
) {

    /**
     * Optional supplier that is passed to every LimitedVisibility wrapper; it is null unless a
     * subclass overrides it.
     */
    protected open val visibilityPolicyProvider: (() -> VisibilityPolicy?)? = null

    abstract val userPropertyName: String

    abstract val groupPropertyName: String

    private val checkNeededParam: Boolean
        get() {
            // A missing request or parameter reads as false, and String.toBoolean gives true only
            // for "true", ignoring case.
            return BaseApplication.getRequest()?.getParameter("checkNeeded")?.toBoolean() ?: false
        }

    private fun wrap(thisRef: T): LimitedVisibility {
        return XodusDatabase.wrap(LimitedVisibility::class, thisRef.entity, groupPropertyName, userPropertyName,
                getImplicitPermittedUsers(thisRef), visibilityPolicyProvider)
    }

    abstract fun isSecured(thisRef: T): Boolean

    abstract fun setVisibleToAllUsers(thisRef: T)

    abstract fun getImplicitPermittedUsers(thisRef: T): List<User>

    public override fun getValue(thisRef: T, property: KProperty<*>): Visibility? {
        if (isSecured(thisRef)) {
            return wrap(thisRef)
        } else {
            return XodusDatabase.wrap(UnlimitedVisibility::class.java, thisRef.entity)
        }
    }

    public override fun setValue(thisRef: T, property: KProperty<*>, value: Visibility?) {
        // Null and an unlimited value both clear the restriction instead of being stored.
        if (value == null || value is UnlimitedVisibility) {
            setVisibleToAllUsers(thisRef)
            return
        }

        if (checkNeededParam && !security.hasPermission(loggedInUser, Permission.READ_HIDDEN_STUFF)) {
            val visibility = (value as LimitedVisibility)
            val userGroups = loggedInUser.groups.asSequence().map { XodusDatabase.wrap(UserGroup::class.java, it.entity) }.toSet()
            // A field the incoming value does not provide falls back to the stored one; if the
            // entity is currently unsecured, the stored value is unlimited, so the fallback is
            // empty.
            val permittedUsers: Collection<User> =
                    if (value.provides(LimitedVisibility::permittedUsers)) {
                        visibility.permittedUsers.map { it.find() }
                    } else {
                        ((getValue(thisRef, property) as? LimitedVisibility)?.permittedUsers) ?: emptySet()
                    }
            val permittedGroups: Collection<UserGroup> =
                    if (visibility.provides(LimitedVisibility::permittedGroups)) {
                        visibility.permittedGroups.map { it.find() }
                    } else {
                        ((getValue(thisRef, property) as? LimitedVisibility)?.permittedGroups) ?: emptySet()
                    }
            // the current user must stay among the permitted users or in one of the permitted groups
            if (!permittedUsers.contains(XodusDatabase.wrap(User::class.java, loggedInUser.entity)) &&
                    !permittedGroups.any { it in userGroups }) {
                // Example: a user in group G sends permittedUsers [V] without groups while the
                // stored groups are [H]; neither check matches, so the request fails with 417.
                throw ClientErrorException(417)
            }
        }

        // The value is written through a limited wrapper even when the entity was unsecured before
        // the call.
        wrap(thisRef).updateFrom(value)
    }

}
