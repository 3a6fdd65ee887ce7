// Stands in for the old web framework's request dispatching (outside code), written from this project's callers.
package webr.framework.controller.requestProcessor

import javax.servlet.http.HttpServlet
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory
import jetbrains.mps.webr.runtime.url.RequestUri
import jetbrains.mps.webr.userManagement.runtime.SecurityRequestProcessor
import jetbrains.youtrack.spring.controller.BaseApplication
import org.springframework.web.context.support.WebApplicationContextUtils

/**
 * Routes requests to request processors. Init parameters: "requestProcessors", the processor
 * classes in order (comma separated), and "securityRequestProcessor", a class that runs before
 * each of them. The processors are made as beans of the web application context.
 */
class RequestProcessorServlet : HttpServlet() {
    private lateinit var processors: List<RequestProcessor>
    private var security: SecurityRequestProcessor? = null

    override fun init() {
        val factory = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext).autowireCapableBeanFactory
        fun create(className: String) = factory.createBean(Class.forName(className.trim()))
        security = getInitParameter("securityRequestProcessor")?.takeIf { it.isNotBlank() }?.let { create(it) as SecurityRequestProcessor }
        processors = getInitParameter("requestProcessors").orEmpty().split(',').filter { it.isNotBlank() }.map { create(it) as RequestProcessor }
        val dependencies = security?.let { mapOf<RequestProcessor, String>(it to "security") } ?: emptyMap()
        processors.forEach { it.dependentRequestProcessors = dependencies }
    }

    override fun service(request: HttpServletRequest, response: HttpServletResponse) {
        // Binds the request and response for this thread unless the request filter already did.
        val bound = !BaseApplication.isInsideRequestProcessing()
        if (bound) BaseApplication.startRequest(request)
        try {
            val uri = RequestUri(request)
            val action = processors.firstOrNull { it.isApplicable(uri) }?.let { processor ->
                processor.dependentRequestProcessors.keys.asSequence()
                    .filter { it.isApplicable(uri) }
                    .mapNotNull { it.processRequest(uri) }
                    .firstOrNull() ?: processor.processRequest(uri)
            } ?: ResponseFactory.getInstance().getNotFoundResponse("Not found: $uri")
            action.doAction(response)
        } finally {
            security?.requestFinished(request)
            if (bound) BaseApplication.endRequest()
        }
    }
}
