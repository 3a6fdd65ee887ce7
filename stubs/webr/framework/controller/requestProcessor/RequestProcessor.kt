// Stands in for the old web framework's request processors (outside code), written from this project's callers.
package webr.framework.controller.requestProcessor

import jetbrains.mps.webr.runtime.url.RequestUri
import webr.framework.runtime.response.ResponseAction

/**
 * Answers the requests it is applicable to. Its dependent processors (with their names) run
 * first; the first answer given ends the request, and null passes it on.
 */
interface RequestProcessor {
    var dependentRequestProcessors: Map<RequestProcessor, String>
    fun isApplicable(requestUri: RequestUri): Boolean
    fun processRequest(requestUri: RequestUri): ResponseAction?
}
