/*
 * Declares two overloads that return users for visibility choices, one scoped by a persisted
 * entity container and one by a context, each with a nullable prefix.
 */
package jetbrains.charisma.persistent.security

import jetbrains.charisma.persistence.security.VisibilityOptionsProvider
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.XdEntity

interface XdVisibilityOptionsProvider : VisibilityOptionsProvider {

    fun getSortedUsersForVisibility(container: XdEntity, prefix: String?): Iterable<XdUser>
    fun getSortedUsersForVisibility(ctx: IContext, prefix: String?): Iterable<XdUser>
}
