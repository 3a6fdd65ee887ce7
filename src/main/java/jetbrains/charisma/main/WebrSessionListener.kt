package jetbrains.charisma.main

import java.util.concurrent.ConcurrentHashMap

import javax.servlet.annotation.WebListener
import javax.servlet.http.HttpSession
import javax.servlet.http.HttpSessionEvent
import javax.servlet.http.HttpSessionListener

/**
 * Keeps the open HTTP sessions of the web application; the servlet container finds it by its annotation. All
 * instances share the one set of sessions.
 */
@WebListener
class WebrSessionListener : HttpSessionListener {
    companion object {
        private val sessions: MutableSet<HttpSession> = ConcurrentHashMap.newKeySet()
    }

    /**
     * The sessions open at the time of the call.
     */
    val copiedSessions: List<HttpSession>
        get() = sessions.toList()

    override fun sessionCreated(se: HttpSessionEvent) {
        sessions.add(se.session)
    }

    override fun sessionDestroyed(se: HttpSessionEvent) {
        sessions.remove(se.session)
    }
}

val webrSessionListener = WebrSessionListener()
