/*
 * Supplies a lazily created, locally scoped Spring bean holding the user group flagged as the
 * all-users group. The getter queries for that group; if none exists, it calls
 * XdUserGroupRoot.get() once and queries again, and fails with an error if the second lookup also
 * finds nothing.
 */
package jetbrains.youtrack.security

import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.user.XdUserGroupRoot

import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query

import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.context.annotation.Lazy

@Configuration
open class AllUserGroupConfiguration {
    @Bean("allUsersGroup")
    @LocalScoped
    @Lazy
    open fun getAllUsersGroup(): XdUserGroup {
        val group = findGroup()
        if (group != null) {
            return group
        }
        // The result is ignored, and the retry below depends on this call leaving the group
        // findable.
        XdUserGroupRoot.get()
        return findGroup() ?: error("All Users group not found in database. Try to init UserGroupRoot first")
    }

    private fun findGroup() = XdUserGroup.query(XdUserGroup::allUsersGroup.eq(true)).firstOrNull()
}
