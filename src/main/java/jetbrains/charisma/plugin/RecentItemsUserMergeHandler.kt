/*
 * Forwards user merges and deletions to every service held by the RecentItemsServices bean, which
 * is looked up by name on each access. A deletion is passed on as a merge into the successor, and
 * the handler reports a fixed priority of 10000.
 */
package jetbrains.charisma.plugin

import java.util.Locale

import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.spring.runtime.ServiceLocator

import kotlin.text.take
import kotlin.text.drop

import org.springframework.stereotype.Service

@Service
open class RecentItemsUserMergeHandler : UserMergeHandler {
    val container: RecentItemsServices
        get() {
            val name = RecentItemsServices::class.java.simpleName
            // Builds the bean name by lowering the first letter of the class name, so
            // RecentItemsServices becomes recentItemsServices.
            val beanName = name.take(1).lowercase(Locale.ROOT) + name.drop(1)
            return ServiceLocator.getBean(beanName) as RecentItemsServices
        }

    override val priority: Int get() {
        return 10000
    }

    override fun userMerged(from: XdUser, into: XdUser) {
        container.services.forEach { it.userMerged(from, into) }
    }

    override fun userDeleted(deleted: XdUser, successor: XdUser) {
        container.services.forEach { it.userMerged(deleted, successor) }
    }
}
