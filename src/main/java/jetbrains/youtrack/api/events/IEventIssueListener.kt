package jetbrains.youtrack.api.events

import jetbrains.youtrack.api.application.ThreadLocalToggle
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Turns the changes flushed by each transaction into events.
 */
interface IEventIssueListener {
    fun addCurrentEventMarker(marker: EventMarker)

    fun removeCurrentEventMarker()

    fun getCurrentMarkerAdded(): EventMarker?

    fun setEventOriginId(id: String?)

    /**
     * The time events are stamped with.
     */
    fun getCurrentTime(): Long

    /**
     * On while no events are to be made for this thread's changes.
     */
    val disabled: ThreadLocalToggle

    fun getEnsureEnabled(): ThreadLocalToggle
}

val eventIssueListenerDisabled: ThreadLocalToggle
    get() = (ServiceLocator.getBean("eventIssueListener") as IEventIssueListener).disabled
