/*
 * Collects entity actions from every ActionsProvider bean that Spring injects into one component,
 * which any code can reach through a named lookup. Each method asks the providers in list order
 * and joins their lists, so an action offered by two providers appears twice.
 */
package jetbrains.youtrack.api.plugin

import jetbrains.youtrack.api.plugin.action.EntityAction
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdEntity
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * The getter has no backing field, so the bean is looked up on each read. The cast fails if that
 * name holds another type.
 */
val actionsProviders: ActionsProviders
    get() = ServiceLocator.getBean("actionsProviders") as ActionsProviders

/**
 * Offers the actions of one source.
 */
interface ActionsProvider {
    fun getApplicableActions(entity: XdEntity, context: XdProject?): List<EntityAction>

    fun getAllIssueActions(projects: Set<XdProject>): List<EntityAction>
}

/**
 * Gathers the actions of every [ActionsProvider] bean.
 */
@Component("actionsProviders")
class ActionsProviders {
    /**
     * Because injection is not required, the list stays empty when no provider bean exists, and
     * both methods then return empty lists.
     */
    @Autowired(required = false) var providers: List<ActionsProvider> = emptyList()

    /**
     * flatMap keeps provider order and keeps duplicate actions.
     */
    fun getApplicableActions(entity: XdEntity, context: XdProject?) = providers.flatMap { it.getApplicableActions(entity, context) }

    fun getAllIssueActions(projects: Set<XdProject>) = providers.flatMap { it.getAllIssueActions(projects) }
}
