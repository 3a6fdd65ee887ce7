/*
 * Tracks the principal signed in to each web session and keeps a shared map that counts logins per
 * raw session principal, which feeds the login count and the debug dump. setServerPrincipal stores
 * the principal in the session and on the request, then counts the raw value read back from the
 * session bean. unsetServerPrincipal lowers that count and drops the entry at zero. Lookups try a
 * per-thread stack of temporary principals first, then the session, then the request attribute.
 * Temporary principals must be pushed and popped in matching pairs on one thread, and each change
 * rewrites the MDC username.
 */
package jetbrains.charisma.main

import java.io.Serializable
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap

import javax.servlet.http.HttpSession

import jetbrains.exodus.entitystore.Entity
import jetbrains.mps.webr.runtime.util.DomainUtil
import jetbrains.mps.webr.userManagement.runtime.ClientPrincipalManager
import jetbrains.mps.webr.userManagement.runtime.PrincipalManager
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.tryFindById

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics

import kotlinx.dnq.toXd

import kotlin.math.max

import mu.KLogging

import org.apache.log4j.MDC
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

import jetbrains.youtrack.spring.controller.BaseApplication

@LocalScoped
@Service("principalManager")
class YouTrackPrincipalManager : PrincipalManager {
    @Autowired
    private lateinit var clientPrincipalManager: ClientPrincipalManager

    // per-thread stack of temporary principals, most recent first
    private val temporaryServerPrincipal: ThreadLocal<LinkedList<Any?>> = ThreadLocal()

    // raw session principal -> number of logins
    private val principals = ConcurrentHashMap<Serializable, Int>()

    /**
     * Counts distinct keys, not login totals, and keeps only keys whose text has the form root
     * type id, dash, local id; with type id 3, "3-17" counts and "30-1" does not.
     */
    val loggedInCount: Int
        get() {
            val typeId = security.root.id.typeId.toString()
            return principals.filterKeys { it.toString().startsWith("${typeId}-") }
                    .size
        }

    fun setServerPrincipal(principal: Any) {
        val loggedInPrincipal = getPrincipal()
        // logout previous principal: one session - one login
        if (loggedInPrincipal !== null && loggedInPrincipal != principal) {
            unsetServerPrincipal()
        }
        BaseApplication.setSessionField(PRINCIPAL_NAME, principal)
        // also keep the principal on the current request as a fallback
        BaseApplication.getRequest()?.setAttribute(FALLBACK_LOGIN_ATTRIBUTE_NAME, principal)
        // the new principal is counted once it is the session's principal
        if (loggedInPrincipal != principal) {
            // The key is the raw value read back from the session bean after the session field was
            // set, not the principal object itself.
            getPrincipalRaw()?.let {
                // compute is atomic per key: a missing entry becomes 1 and an existing n becomes
                // n+1.
                principals.compute(it) { _, counter ->
                    if (counter != null) {
                        return@compute counter + 1
                    }
                    return@compute 1
                }
            }
        }
    }

    override fun unsetServerPrincipal() {
        // The count is lowered before the session field is cleared, because the raw key is read
        // from that field.
        removePrincipal(getPrincipalRaw())
        BaseApplication.setSessionField(PRINCIPAL_NAME, null)
        BaseApplication.getRequest()?.removeAttribute(FALLBACK_LOGIN_ATTRIBUTE_NAME)
    }

    /**
     * Only lowers the counter for the given session; the session field and request attribute stay
     * as they are.
     */
    fun unsetServerPrincipal(session: HttpSession) {
        removePrincipal(getPrincipalRaw(session))
    }
    fun isLoggedIn(): Boolean {
        // Reads only the session field and needs a transaction to read the banned flag; a
        // principal that is not an Entity yields false.
        return transactional {
            val sessionPrincipal = BaseApplication.getSessionField(PRINCIPAL_NAME)
            sessionPrincipal is Entity && !sessionPrincipal.toXd<XdUser>().banned
        }
    }

    /**
     * True while a counter entry exists; entries leave the map when they reach zero.
     */
    fun isLoggedIn(principalRaw: Serializable): Boolean {
        return principals.containsKey(principalRaw)
    }

    fun getLoggedInPrincipals(): Set<Serializable> {
        // Returns a snapshot, so later logins or logouts do not change the returned set.
        return Collections.list(principals.keys()).toSet()
    }

    fun getPrincipal(): Any? {
        var o = temporaryServerPrincipal.get()?.firstOrNull()
        if (o == null) {
            o = BaseApplication.getSessionField(PRINCIPAL_NAME)
        }
        if (o == null) {
            // fall back to the principal stored on the request
            o = BaseApplication.getRequest()?.getAttribute(FALLBACK_LOGIN_ATTRIBUTE_NAME)
        }
        return o
    }

    private fun getPrincipalRaw(): Serializable? {
        val session = BaseApplication.getRequest().session
        return getPrincipalRaw(session)
    }

    fun getPrincipalRaw(session: HttpSession): Serializable? {
        return try {
            // An invalidated session makes HttpSession throw IllegalStateException, which is
            // treated as having no principal.
            BaseApplication.getSessionBean(session)?.get(PRINCIPAL_NAME) as Serializable?
        } catch (e: IllegalStateException) {
            null
        }
    }

    override fun setClientPrincipal(userPrincipal: Any?) {
        val cookieValue = getClientPrincipalValue(userPrincipal)
        val localDomain = BaseApplication.getRequest().serverName
        // The cookie domain comes from the host name the request was sent to.
        val domainPattern = DomainUtil.getDomainPattern(localDomain)

        BaseApplication.setCookieField(PRINCIPAL_NAME, cookieValue, domainPattern)
    }

    fun getClientPrincipal(): Any? {
        val cookieValue = BaseApplication.getCookieField(PRINCIPAL_NAME, String::class.java.name) as String?
        return clientPrincipalManager.fromCookieString(cookieValue)
    }

    fun getClientPrincipalValue(): String {
        return getClientPrincipalValue(getPrincipal())
    }

    fun getClientPrincipalName(): String {
        return PRINCIPAL_NAME
    }

    override fun setTemporaryServerPrincipal(userPrincipal: Any?) {
        var list = temporaryServerPrincipal.get()
        if (list == null) {
            list = LinkedList()
            temporaryServerPrincipal.set(list)
        }
        // A pushed null hides no one: getPrincipal then falls back to the session principal, and
        // the MDC is left unchanged.
        list.addFirst(userPrincipal)
        if (userPrincipal != null) {
            putLoginToMDC(userPrincipal)
        }
    }

    override fun unsetTemporaryServerPrincipal(): Any? {
        val list = temporaryServerPrincipal.get() ?: return null
        // Pops must match pushes; on an empty stack removeFirst throws NoSuchElementException.
        list.removeFirst()
        // Returns the principal now in effect, which is the next stacked one or else the session
        // principal, and restores the MDC to match.
        val userPrincipal: Any? = list.peek() ?: BaseApplication.getSessionField(PRINCIPAL_NAME)
        if (userPrincipal == null) {
            MDC.remove("username")
        } else {
            putLoginToMDC(userPrincipal)
        }
        return userPrincipal
    }

    //some helper for debugging
    fun dumpLoggedInUsers() {
        logger.info(
            buildString {
                appendLine("=== Logged in users dump:")
                for ((principalRaw, times) in principals) {
                    val user = XdUser.tryFindById(principalRaw.toString())
                    val login = user?.login ?: "No login"
                    appendLine("$login : $times")
                }

                appendLine("==========================")
            }
        )
    }

    private fun getClientPrincipalValue(userPrincipal: Any?): String {
        return clientPrincipalManager.toCookieString(userPrincipal)
    }

    private fun removePrincipal(principal: Serializable?) {
        if (principal != null) {
            // Counter 2 becomes 1 and stays; counter 1 becomes 0 and the remove call below deletes
            // it only if the value is still 0.
            principals.computeIfPresent(principal) { _, counter ->
                max(0, counter - 1)
            }
            principals.remove(principal, 0)
        }
    }

    private fun putLoginToMDC(userPrincipal: Any) {
        transactional {
            // A principal that is not an Entity fails this cast; a null login is shown as
            // INTERNAL_LOGIN, and a missing request puts "null" after the @.
            val login = PrimitiveAssociationSemantics.get(userPrincipal as Entity, "login", null)
            MDC.put("username", "${login ?: INTERNAL_LOGIN}@${BaseApplication.getRequest()?.remoteAddr}")
        }
    }

    companion object : KLogging() {
        const val INTERNAL_LOGIN = "internal"

        /**
         * The same key that the MDC username is written under.
         */
        const val USERNAME_KEY = "username"
        const val FALLBACK_LOGIN_ATTRIBUTE_NAME = "jetbrains.charisma.main.security.FALLBACK_PRINCIPAL"

        /**
         * One name serves as the session field, the session bean key and the cookie name.
         */
        private const val PRINCIPAL_NAME = "jetbrains.charisma.main.security.PRINCIPAL"
    }
}
