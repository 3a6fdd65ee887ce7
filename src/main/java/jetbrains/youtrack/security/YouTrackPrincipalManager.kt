/*
 * Tracks, per thread, which user the current work runs as, and mirrors that user's login into the
 * logging MDC under "username". The principal is the head of a thread-local stack.
 * setServerPrincipal starts a fresh one-element stack, temporary principals are pushed on top and
 * popped in reverse order, and unsetServerPrincipal empties it.
 */
package jetbrains.youtrack.security

import java.util.LinkedList

import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.PrincipalManager

import mu.KLogging

import org.slf4j.MDC
import org.springframework.stereotype.Service

@Service("principalManager")
@LocalScoped
open class YouTrackPrincipalManager : PrincipalManager {
    /**
     * LinkedList accepts null, so a null temporary principal can be pushed and then reads back as
     * no principal.
     */
    private val principals = ThreadLocal.withInitial { LinkedList<XdUser>() }

    override fun setServerPrincipal(user: XdUser) {
        principals.set(LinkedList<XdUser>().also {
            it.add(user)
        })
        putLoginToMDC(user)
    }

    override fun unsetServerPrincipal() {
        principals.get().clear()
        MDC.remove(USERNAME_KEY)
    }

    override fun getPrincipal(): XdUser? = principals.get()?.firstOrNull()

    override fun setTemporaryServerPrincipal(user: XdUser?) {
        principals.get().addFirst(user)
        if (user != null) {
            putLoginToMDC(user)
        }
    }

    override fun unsetTemporaryServerPrincipal(): XdUser? {
        // On an empty stack removeFirst throws NoSuchElementException. The MDC then follows
        // whoever is now on top, or is cleared when that is null or missing.
        principals.get().removeFirst()
        val prev = getPrincipal()
        if (prev == null) {
            MDC.remove(USERNAME_KEY)
        } else {
            putLoginToMDC(prev)
        }
        return prev
    }

    companion object : KLogging() {
        const val USERNAME_KEY = "username"
        const val IP_KEY = "ip"
    }

    /**
     * The login is read inside transactional because it is a persistent property of the user
     * entity.
     */
    private fun putLoginToMDC(user: XdUser) = transactional {
        MDC.put(USERNAME_KEY, user.login)
    }
}
