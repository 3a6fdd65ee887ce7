/*
 * Keeps link-type registrations and linkAssociationsCache in step with changes to
 * XdIssueLinkPrototype entities. Each sync callback does nothing until the application passes
 * lifecycle start. Additions register the prototype, removals unregister it and clear its issue
 * links, and every handled change ends by refreshing the cache.
 */
package jetbrains.charisma.persistent.link

import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.config.applicationStateHolder
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.charisma.persistent.issueLinkPrototypeService
import jetbrains.charisma.persistent.linkAssociationsCache
import org.springframework.stereotype.Component

@Component
class LinkPrototypeCacheListener : SelfRegisteredXdListener<XdIssueLinkPrototype>() {

    /**
     * True only once applicationStateHolder reports a state later than APP_LIFECYCLE_START, so
     * callbacks fired before then are ignored.
     */
    private val isCorrectStage: Boolean
        get() {
            val applicationState = applicationStateHolder.get()
            return applicationState.isLaterThan(ApplicationState.APP_LIFECYCLE_START)
        }

    public override fun addedSync(added: XdIssueLinkPrototype) {
        if (!isCorrectStage) return

        IssueLinkPrototypeRegisterUtil.registerPrototype(added)
        linkAssociationsCache.refresh()
    }

    /**
     * Updates only refresh the cache; the prototype is neither re-registered nor unregistered.
     */
    public override fun updatedSync(old: XdIssueLinkPrototype, current: XdIssueLinkPrototype) {
        if (!isCorrectStage) return

        linkAssociationsCache.refresh()
    }

    public override fun removedSync(removed: XdIssueLinkPrototype) {
        if (!isCorrectStage) return

        IssueLinkPrototypeRegisterUtil.unregisterPrototype(removed)
        issueLinkPrototypeService.clearIssueLinks(removed)
        linkAssociationsCache.refresh()
    }
}
