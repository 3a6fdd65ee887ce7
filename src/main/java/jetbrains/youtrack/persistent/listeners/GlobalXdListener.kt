/*
 * Base class for listeners that register themselves, under their entity type, on the shared events
 * multiplexer when the service locator calls onAfterInit.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.exodus.database.IEventsMultiplexer
import jetbrains.youtrack.spring.runtime.ServiceLocatorListener
import kotlinx.dnq.XdEntity
import kotlinx.dnq.listener.addListener
import org.springframework.beans.factory.annotation.Autowired

abstract class GlobalXdListener<XD: XdEntity> : SelfRegisteredXdListener<XD>(), ServiceLocatorListener {

    @Autowired
    lateinit var eventsMultiplexer: IEventsMultiplexer

    /**
     * eventsMultiplexer must already be injected here, because reading an unset lateinit property
     * throws.
     */
    override fun onAfterInit() {
        eventsMultiplexer.addListener(this.entityType, this)
    }

    override fun getDependeeNames(): List<String> = emptyList()
}
