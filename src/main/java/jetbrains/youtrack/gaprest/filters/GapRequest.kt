package jetbrains.youtrack.gaprest.filters

import javax.servlet.http.HttpServletRequest

internal val currentGapRequest = ThreadLocal<HttpServletRequest?>()

/** The servlet request of the REST call being served on this thread. */
val gapRequest: HttpServletRequest?
    get() = currentGapRequest.get()
