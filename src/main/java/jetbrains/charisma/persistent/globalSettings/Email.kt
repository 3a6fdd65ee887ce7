/*
 * Sends a test email with the current mail settings and reports the outcome asynchronously as JSON
 * through a JAX-RS AsyncResponse. sendEmail first builds a dedicated sender configured by
 * emailConfigurator and rejects disallowed SMTP hosts. It then renders subject and body from
 * notification templates for the logged-in user inside a transaction and sends them through a
 * MailMessageBuilder. A listener writes the result into the same EmailTestData and resumes the
 * response on success or failure.
 */
package jetbrains.charisma.persistent.globalSettings

import java.nio.charset.StandardCharsets
import javax.ws.rs.BadRequestException
import javax.ws.rs.container.AsyncResponse
import javax.ws.rs.core.Response
import jetbrains.charisma.main.config.emailConfigurator
import jetbrains.charisma.main.config.SingleSmtpAddressWrapper
import jetbrains.charisma.persistent.xdNotificationsConfig
import jetbrains.charisma.plugin.IPlainTextUtil
import jetbrains.youtrack.api.notifications.MailMessageBuilder
import jetbrains.youtrack.api.notifications.MailSendListenerFactory
import jetbrains.youtrack.api.notifications.MailingService
import jetbrains.youtrack.notifications.notificationProvider
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.service.ConnectionToRemoteHostNotAllowedException
import jetbrains.youtrack.service.OutboundConnectionManager
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.charisma.main.YouTrackTransactionalFilter
import org.glassfish.jersey.server.ContainerRequest
import org.springframework.mail.MailSendException
import org.springframework.mail.SimpleMailMessage

val mailingService: MailingService
    get() = ServiceLocator.getBean("mailingService") as MailingService

/**
 * The bean name is the simple class name with its first character lowercased, so
 * OutboundConnectionManager becomes outboundConnectionManager.
 */
fun getOutboundConnectionManager(): OutboundConnectionManager {
    val name = OutboundConnectionManager::class.java.getSimpleName()
    val beanName = name.take(1).lowercase() + name.drop(1)
    return ServiceLocator.getBean(beanName) as OutboundConnectionManager
}

fun sendEmail(response: AsyncResponse, testData: EmailTestData, request: ContainerRequest) {
    // A missing recipient is answered with 400 before any sender is created.
    if (testData.testEmail == null) {
        throw BadRequestException()
    }

    val mailSender = mailingService.createCustomSender()
    mailSender.setDefaultEncoding(StandardCharsets.UTF_8.displayName())
    emailConfigurator.configure(mailSender, SimpleMailMessage(), null)

    val service = mailingService.createCustomService(mailSender)

    transactional {
        // A null host skips the check. Otherwise a host the connection manager refuses throws,
        // unless defaultSmtp is set.
        if (mailSender.getHost() != null && !getOutboundConnectionManager().isConnectionAllowed(mailSender.getHost()) && !xdNotificationsConfig.defaultSmtp) {
            throw ConnectionToRemoteHostNotAllowedException("Connection to host " + mailSender.getHost() + " is not allowed")
        }
    }

    val mailSendListener = ServiceLocator.getBean("mailSendListenerFactory") as MailSendListenerFactory

    val listener = mailSendListener.createContainerAwareListener(
        { _, _ ->
            testData.succeeded = true
            resumeWithStatus(response, testData)
        },
        { e ->
            testData.succeeded = false
            // For a MailSendException, the per-message exceptions are joined into one string.
            // Other errors use their message, which may be null.
            testData.errorMessage = if (e is MailSendException) e.getMessageExceptions().joinToString() else e.message
            resumeWithStatus(response,testData)
        })

    // With default settings the address comes from the configured smtpFrom plus the submitted
    // personal name. Otherwise the submitted from value is parsed.
    val smtpAddressWrapper = SingleSmtpAddressWrapper().apply {
        if (testData.settings.isDefault) {
            update(emailConfigurator.config.smtpFrom, testData.settings.smtpFromPersonal)
        }
        else {
            parse(testData.settings.from)
        }
    }

    val globalSettings = GlobalSettings()
    val baseUrl = globalSettings.systemSettings.baseUrl
    val replyTo = testData.settings.replyTo
    YouTrackTransactionalFilter.abortSession(request)

    transactional {
        val recipient = loggedInUser
        val subject = notificationProvider.getTestMessage(recipient, baseUrl, testData.subjectTemplateId)
        val body = notificationProvider.getTestMessage(recipient, baseUrl, testData.bodyTemplateId)

        val builder = MailMessageBuilder(listener)
        builder.setService(service)

        // testEmail was checked for null at the start of the method.
        builder.addTo(testData.testEmail!!, null)
        builder.setFrom(smtpAddressWrapper.getAddress(), smtpAddressWrapper.getPersonal())

        if (!replyTo.isNullOrBlank()) {
            builder.setReplyTo(replyTo)
        }

        builder.setSubject(subject)
        // The rendered body is passed twice: converted to plain text, and as produced.
        builder.setBody((ServiceLocator.getBean("plainTextUtil") as IPlainTextUtil).toPlainText(body), body)

        // The Message-ID combines the current time in milliseconds with the SMTP host.
        builder.addCustomHeader("Message-ID", "<System${System.currentTimeMillis()}@${mailSender.getHost()}>")
        builder.addCustomHeader("X-YouTrack-Host", xdNotificationsConfig.getBaseUrlHost())

        builder.send()
    }
}

/**
 * The status is always 200. Success or failure is carried only in the succeeded and errorMessage
 * fields of the JSON.
 */
private fun resumeWithStatus(response: AsyncResponse, status: EmailTestData) =
    response.resume(Response.ok(status).type("application/json").build())
