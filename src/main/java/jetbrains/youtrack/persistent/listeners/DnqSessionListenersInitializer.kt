/*
 * Attaches three issue listener beans, looked up by bean name, to the transient entity store once
 * the service locator finishes initialising this bean.
 */
package jetbrains.youtrack.persistent.listeners

import javax.annotation.PostConstruct
import jetbrains.exodus.database.TransientStoreSessionListener
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.spring.runtime.ServiceLocatorAdapter
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.gaprest.transientEntityStore
import org.springframework.stereotype.Component

@Component
@LocalScoped
open class DnqSessionListenersInitializer : ServiceLocatorAdapter() {
    @PostConstruct
    fun init() {
        // Names initModelMetaData and initWebApplication as dependees for the service locator's
        // initialisation ordering.
        setDependees(listOf("initModelMetaData", "initWebApplication"))
    }

    override fun onAfterInit() {
        // Each lookup is cast to TransientStoreSessionListener, so a bean of another type fails
        // here with ClassCastException.
        transientEntityStore.addListener(ServiceLocator.getBean("workflowIssueListener") as TransientStoreSessionListener)
        transientEntityStore.addListener(ServiceLocator.getBean("autowatchIssueListener") as TransientStoreSessionListener)
        transientEntityStore.addListener(ServiceLocator.getBean("eventIssueListener") as TransientStoreSessionListener)
    }
}
