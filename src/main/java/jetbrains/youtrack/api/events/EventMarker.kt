package jetbrains.youtrack.api.events

import jetbrains.youtrack.api.application.ThreadLocalToggle
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Tags the changes a thread flushes while the marker is added; each marker bean has its own id.
 */
class EventMarker : ThreadLocalToggle {
    var id: Byte = 0

    private val eventIssueListener: IEventIssueListener
        get() = ServiceLocator.getBean("eventIssueListener") as IEventIssueListener

    fun add() = eventIssueListener.addCurrentEventMarker(this)

    fun remove() = eventIssueListener.removeCurrentEventMarker()

    override val isOn: Boolean
        get() = eventIssueListener.getCurrentMarkerAdded() === this

    override fun on() = add()

    override fun off() = remove()
}
