/*
 * Sends a test Jabber message for the notification settings and answers a suspended JAX-RS request
 * asynchronously. The three private helpers fetch the configurator, shared service and listener
 * factory beans by name from ServiceLocator. sendJabber picks either the shared service or a
 * freshly configured one. It then builds the test message inside its own transaction and hands it
 * to the service with a listener. That listener, or the exception handler, resumes the response
 * and disconnects a freshly configured service.
 */
package jetbrains.charisma.persistent.globalSettings

import javax.ws.rs.BadRequestException
import javax.ws.rs.container.AsyncResponse
import javax.ws.rs.container.Suspended
import javax.ws.rs.core.Context
import javax.ws.rs.core.Response

import jetbrains.charisma.main.config.jabberConfigurator
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.main.YouTrackTransactionalFilter
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.api.notifications.MessageSendListener
import jetbrains.youtrack.api.notifications.jabber.JabberSendListenerFactory
import jetbrains.youtrack.api.notifications.jabber.JabberSenderConfigurator
import jetbrains.youtrack.api.notifications.jabber.YoutrackJabberService
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.notifications.notificationProvider

import org.glassfish.jersey.server.ContainerRequest

private fun getJabberSenderConfigurator(): JabberSenderConfigurator = ServiceLocator.getBean("jabberConfigurator") as JabberSenderConfigurator

private fun getJabberService(): YoutrackJabberService = ServiceLocator.getBean("jabberService") as YoutrackJabberService

private fun getJabberSendListenerFactory(): JabberSendListenerFactory = ServiceLocator.getBean("jabberSendListenerFactory") as JabberSendListenerFactory

/**
 * The response is resumed from the listener callbacks, or with the exception when building or
 * sending the message throws. If testJabberAccount is null nothing is sent and the response is
 * never resumed, so callers must check it first.
 */
fun sendJabber(@Suspended response: AsyncResponse,
               testData: JabberTestData,
               @Context request: ContainerRequest,
               resetConnection: Boolean = false) {

    // With changed settings a separate, freshly configured service is used and disconnected afterwards
    val jabberService = 
            if (resetConnection) getJabberSenderConfigurator().create().apply { getJabberSenderConfigurator().configure(this, jabberConfigurator.config, false) } 
            else getJabberService()

    // Only a service created for changed settings is disconnected; the shared service stays
    // connected. Every exit path below runs this.
    val resetConnectionOptional: () -> Unit = { if (resetConnection) getJabberSenderConfigurator().disconnect(jabberService) }

    // The first callback answers with 200 OK. The second wraps the reported error's message in a
    // BadRequestException.
    val jabberSendListener: MessageSendListener = getJabberSendListenerFactory().newListener(
            { 
                resetConnectionOptional()
                response.resume(Response.ok().build()) 
            },
            {
                resetConnectionOptional()
                response.resume(BadRequestException(it.message, it)) 
            })

    // The base URL is read before the request's session is aborted on the next line.
    val baseUrl = XdNotificationsConfig.get().baseUrl

    YouTrackTransactionalFilter.abortSession(request)
    try {
        transactional {
            val jabberBody = notificationProvider.getTestMessage(xdLoggedInUser, baseUrl, testData.jabberTemplateId)
            testData.testJabberAccount?.let { jabberService.send(it, jabberBody, jabberSendListener) }
        }
    } catch (e: Exception) {
        // If building or sending throws before a listener callback runs, this is the only place
        // the response is resumed, and the exception itself is passed through.
        resetConnectionOptional()
        response.resume(e)
    }
}
