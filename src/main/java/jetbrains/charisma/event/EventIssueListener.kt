/*
 * Hooks into the transient entity store's flush cycle to collect change events per transaction and
 * hand them to an event producer. start() registers the listener with the store; then, for each
 * flush on a thread, beforeFlushBeforeConstraints builds an InMemoryTransactionEventsData and lets
 * the ChangeHandler for each changed entity's type fill it, and flushed passes that data to the
 * producer. The session, the collected data, the event marker and the origin id are all kept in
 * thread-locals, so concurrent transactions on other threads do not see each other's state.
 * afterConstraintsFail and flushed both clear the per-flush thread-locals so the next flush on the
 * thread starts fresh.
 */
package jetbrains.charisma.event

import com.jetbrains.teamsys.dnq.database.TransientChangesTrackerImpl
import jetbrains.charisma.context.ContextProvider
import jetbrains.charisma.context.StatefulContext
import jetbrains.charisma.persistent.getSystemApplyEventMarker
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.database.TransientStoreSessionListener
import jetbrains.exodus.database.exceptions.DataIntegrityViolationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.api.application.ThreadLocalToggle
import jetbrains.youtrack.api.events.EventMarker
import jetbrains.youtrack.api.events.IEventIssueListener
import jetbrains.youtrack.api.time.getSystemTimeService
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.getLoggedInUserOrNull
import jetbrains.youtrack.gaprest.getTransientEntityStore
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.core.Ordered
import org.springframework.stereotype.Service
import javax.annotation.PostConstruct

@Service("eventIssueListener")
open class EventIssueListener : AppLifecycleListener, IEventIssueListener, TransientStoreSessionListener, Ordered
{
    private val threadCurrentEventMarker = ThreadLocal<EventMarker>()

    private val threadCurrentSession = ThreadLocal<TransientStoreSession>()

    private val threadCurrentData = ThreadLocal<InMemoryTransactionEventsData>()

    private val threadCurrentEventOriginId = ThreadLocal<String>()

    // Reports the lowest precedence value for Spring's Ordered sorting.
    override fun getOrder(): Int = Ordered.LOWEST_PRECEDENCE

    @Autowired
    lateinit private var eventProducerManager: EventProducerManager

    // No ChangeHandler bean is registered while no event entity type exists; changes of types with no handler are skipped.
    @Autowired(required = false)
    var changeHandlers : List<ChangeHandler> = emptyList()


    @Autowired
    lateinit private var eventMarkers: List<EventMarker>

    // Pairs of target and event entity types, only for handlers whose isTarget() is true, computed
    // once on first access.
    val targetToEventEntityTypes by lazy {
        changeHandlers.filter { it.isTarget() }.map { it.getTargetEntityType() to it.getEventEntityType() }
    }

    // Handlers keyed by target entity type; if two handlers share a target type, associateBy keeps
    // the later one in the list.
    private val handlers : Map<String, ChangeHandler> by lazy { changeHandlers.associateBy { it.getTargetEntityType() } }

    // Runs once after injection and fails startup if two EventMarker beans share an id; the beans
    // with ids 1 and 5 pass, but a second bean with id 1 would make add return false and throw.
    @PostConstruct
    fun assertEventMarkers() {
        val ids = linkedSetOf<Byte>()
        eventMarkers.forEach {
            val id = it.id
            if (!ids.add(id))
                throw IllegalArgumentException("Event origins have not unique identifiers, repeating value $id")
        }
    }

    override fun flushed(session: TransientStoreSession, changedEntities: MutableSet<TransientEntityChange>) {
        // Clearing the session first means a later flush of the same session on this thread is not
        // mistaken for re-entrant processing.
        threadCurrentSession.remove()
        try {
            val eventProducer = eventProducerManager.producer
            if (eventProducer != null) {
                val data = threadCurrentData.get()
                // Events are not produced when the thread's current marker is the system apply
                // marker; data is null when collection was disabled or skipped for this flush.
                if (data != null && getCurrentMarkerAdded() != getSystemApplyEventMarker()) {
                    eventProducer.produce(data, ContextProvider.context as? StatefulContext)
                }
            }
        } finally {
            // Runs even if produce throws, so stale data never leaks into the next transaction on
            // this thread.
            threadCurrentData.remove()
        }
    }

    private fun isEventDisabled() = disabled.isOn

    override fun beforeFlushBeforeConstraints(session: TransientStoreSession, changedEntities: MutableSet<TransientEntityChange>) {
        if (isEventDisabled()) {
            return
        }

        // check that event processing for the current session is not running
        if (threadCurrentSession.get() === session) {
            return
        }

        try {
            threadCurrentSession.set(session)

            // The cast is needed for changesDescription, which the code reads from the
            // implementation class.
            val changesTracker = DnqUtils.getCurrentTransientSession().transientChangesTracker as TransientChangesTrackerImpl
            val time = getCurrentTime()
            val data = InMemoryTransactionEventsData(getLoggedInUserOrNull()?.entity, changesTracker, time)
            threadCurrentData.set(data)

            val eventMarker = threadCurrentEventMarker.get()
            val eventOriginId = threadCurrentEventOriginId.get()
            // Issue changes are dispatched before all other changes, and each group keeps the
            // tracker's order; types with no handler are skipped by the null-safe call.
            val (issues, rest) = changesTracker.changesDescription.partition { XdIssue.entityType == it.transientEntity.type }
            (issues + rest).forEach { c -> handlers[c.transientEntity.type]?.handle(c, data, eventMarker, eventOriginId) }
        } catch (exception: RuntimeException) {
            // Without this reset, a retry flush of the same session would hit the re-entrancy
            // check and skip event collection.
            threadCurrentSession.remove()
            throw exception
        }
    }

    // Drops both per-flush thread-locals, because flushed is not reached when constraints fail.
    override fun afterConstraintsFail(session: TransientStoreSession, exceptions: MutableSet<DataIntegrityViolationException>) {
        threadCurrentSession.remove()
        threadCurrentData.remove()
    }

    fun getHandler(entity: Entity) : ChangeHandler? = handlers[entity.type]
    fun getHandler(entityType: String) : ChangeHandler? = handlers[entityType]

    // The marker stays set on this thread until removeCurrentEventMarker is called; flushing does
    // not clear it.
    override fun addCurrentEventMarker(marker: EventMarker) {
        threadCurrentEventMarker.set(marker)
    }

    override fun setEventOriginId(id: String?) {
        threadCurrentEventOriginId.set(id)
    }

    override fun removeCurrentEventMarker() {
        threadCurrentEventMarker.remove()
    }

    override fun getCurrentMarkerAdded() : EventMarker? {
        return threadCurrentEventMarker.get()
    }

    override fun getCurrentTime() : Long {
        return getSystemTimeService().getNow()
    }

    override fun start() {
        getTransientEntityStore().addListener(this)
    }

    // Returns an inverted view of the disabled toggle: calling on() here turns the disabled flag
    // off, and isOn is true whenever events are not disabled.
    override fun getEnsureEnabled(): ThreadLocalToggle {
        return object : ThreadLocalToggle {
            override val isOn: Boolean
                get() = !disabled.isOn

            override fun on() {
                disabled.off()
            }

            override fun off() {
                disabled.on()
            }
        }
    }

    // Per-thread flag checked at the start of beforeFlushBeforeConstraints.
    override val disabled: ThreadLocalToggle = EventIssueListenerDisabled()
}
