package jetbrains.youtrack.spring.controller

import java.util.concurrent.ConcurrentHashMap
import javax.servlet.ServletContext
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpSession

/**
 * The request this thread processes, its session fields and cookies, and the servlet context.
 * The request filter of the start calls [startRequest] and [endRequest] around each request.
 */
object BaseApplication {
    private const val SESSION_BEAN = "jetbrains.youtrack.spring.controller.sessionBean"

    private val currentRequest = ThreadLocal<HttpServletRequest>()
    private val startTime = ThreadLocal<Long>()

    @JvmStatic
    fun startRequest(request: HttpServletRequest) {
        currentRequest.set(request)
        startTime.set(System.currentTimeMillis())
    }

    @JvmStatic
    fun endRequest() {
        currentRequest.remove()
        startTime.remove()
    }

    /**
     * The current request, null outside request processing.
     */
    @JvmStatic
    fun getRequest() = currentRequest.get()

    val request
        @JvmName("currentRequest") get() = getRequest()

    @JvmStatic
    fun setRequest(request: HttpServletRequest?) = if (request == null) currentRequest.remove() else currentRequest.set(request)

    @JvmStatic
    fun getNotNullRequest(): HttpServletRequest = getRequest() ?: throw IllegalStateException("Not inside request processing")

    val notNullRequest: HttpServletRequest
        @JvmName("currentNotNullRequest") get() = getNotNullRequest()

    @JvmStatic
    fun isInsideRequestProcessing(): Boolean = getRequest() != null

    @JvmStatic
    fun getStartRequestProcessingTime(): Long? = startTime.get()

    @JvmStatic
    fun getServletContext(): ServletContext? = WebLocalScope.getContainerDontCreate()?.context

    /**
     * The fields kept in the session, null while the session has none.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun getSessionBean(session: HttpSession): MutableMap<String, Any>? = session.getAttribute(SESSION_BEAN) as MutableMap<String, Any>?

    @JvmStatic
    fun getSessionField(name: String): Any? {
        val session = getRequest()?.getSession(false) ?: return null
        return getSessionBean(session)?.get(name)
    }

    /**
     * A null value removes the field.
     */
    @JvmStatic
    fun setSessionField(name: String, value: Any?) {
        val session = getNotNullRequest().session
        val bean = synchronized(session) {
            getSessionBean(session) ?: ConcurrentHashMap<String, Any>().also { session.setAttribute(SESSION_BEAN, it) }
        }
        if (value == null) bean.remove(name) else bean[name] = value
    }

    /**
     * The cookie's text, null when the request has no such cookie. Cookies hold text, so every [className] gets
     * a [String].
     */
    @JvmStatic
    fun getCookieField(name: String, className: String): Any? = getRequest()?.cookies?.firstOrNull { it.name == name }?.value
}
