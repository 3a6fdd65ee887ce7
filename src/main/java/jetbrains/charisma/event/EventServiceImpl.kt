package jetbrains.charisma.event

import jetbrains.exodus.entitystore.Entity
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.events.EventService
import kotlinx.dnq.XdEntity
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * The events of an entity are the entities of the event type its change handler names, linked to it as their
 * "target"; the last is the one with the latest "timestamp". An entity whose type has no change handler has none.
 */
@Component("eventService")
class EventServiceImpl : EventService {
    @Autowired
    private lateinit var eventIssueListener: EventIssueListener

    override fun getLastEvent(entity: XdEntity): Entity? {
        val eventType = eventIssueListener.getHandler(entity.entity)?.getEventEntityType() ?: return null
        val session = DnqUtils.getCurrentTransientSession()
        return session.sort(eventType, "timestamp", session.findLinks(eventType, entity.entity, "target"), false).first
    }
}
