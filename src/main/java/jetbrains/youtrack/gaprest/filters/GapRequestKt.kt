/*
 * Gives Java callers the servlet request bound to the current thread, or null when none is bound.
 */
@file:JvmName("GapRequestAccess")
package jetbrains.youtrack.gaprest.filters

import javax.servlet.http.HttpServletRequest

fun getGapRequest(): HttpServletRequest? = gapRequest
