/*
 * Spring bean that supplies the current user and time to event code. The user is whoever is logged
 * in on this thread, or null, and the time is delegated to the event listener so both share one
 * clock.
 */
package jetbrains.charisma.event

import jetbrains.youtrack.api.events.IEventIssueListener
import jetbrains.youtrack.core.persistent.issue.EventContextProvider
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.getLoggedInUserOrNull
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("eventContextProvider")
open class EventContextProviderImpl : EventContextProvider {

    @Autowired
    lateinit var eventListener : IEventIssueListener

    override fun getCurrentUser(): XdUser? {
        return getLoggedInUserOrNull()
    }

    /**
     * Delegates to EventIssueListener, which reads the system time service.
     */
    override fun getCurrentTime(): Long {
        return eventListener.getCurrentTime()
    }

}
