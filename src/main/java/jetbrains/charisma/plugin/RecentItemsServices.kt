/*
 * Collects every RecentItemsService bean in the Spring context into one list for callers to
 * iterate.
 */
package jetbrains.charisma.plugin

import jetbrains.youtrack.core.annotations.LocalScoped
import org.springframework.stereotype.Service
import org.springframework.beans.factory.annotation.Autowired

@LocalScoped
@Service
open class RecentItemsServices {
    @Autowired
    lateinit var services: List<RecentItemsService<*, RecentItemType<*>>>
}
