package jetbrains.youtrack.context

import jetbrains.youtrack.api.parser.OrderedEntitiesListener
import jetbrains.youtrack.core.persistent.user.XdUser
import org.springframework.stereotype.Component

/**
 * Makes the per-search and per-command contexts; each context is for one use on one thread.
 */
@Component("contextFactory")
class ContextFactory {
    fun createSearchContext(currentUser: XdUser, orderedEntitiesListener: OrderedEntitiesListener? = null) =
            SearchContext(currentUser, orderedEntitiesListener)

    fun createCommandContext(currentUser: XdUser) = CommandContext(currentUser)
}
