// Stands in for the old web framework's response action (outside code), written from this project's callers.
package webr.framework.runtime.response

import javax.servlet.http.HttpServletResponse

/** Writes a request processor's answer to the servlet response. */
interface ResponseAction {
    fun doAction(response: HttpServletResponse)
}
