/*
 * Sends test email and Jabber messages built from the global settings, and answers a suspended
 * JAX-RS AsyncResponse with the outcome. Each function gets a sender and wraps the result in a
 * container-aware send listener whose callbacks resume the response. It reads the settings values
 * it needs, then aborts the request's session. It then renders the test template inside a
 * transient-store transaction and sends the message. The response is resumed from the listener
 * callbacks, or from the catch block in sendJabber, never by a return value.
 */
package jetbrains.charisma.persistent.globalSettings

import java.nio.charset.StandardCharsets

import javax.ws.rs.BadRequestException
import javax.ws.rs.container.AsyncResponse
import javax.ws.rs.container.Suspended
import javax.ws.rs.core.Context
import javax.ws.rs.core.Response

import jetbrains.charisma.main.ConfigurationUtil
import jetbrains.charisma.main.SingleSmtpAdressWrapper
import jetbrains.charisma.notifications.mail.MailingServiceImpl
import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.plugins.IPlainTextUtil
import jetbrains.mps.webr.rpc.rest.filter.runtime.TransactionalResourceFilter
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.notifications.JabberConnectionConfigurator
import jetbrains.youtrack.api.notifications.JabberSendListenerFactory
import jetbrains.youtrack.api.notifications.MailMessageBuilder
import jetbrains.youtrack.api.notifications.MailSendListenerFactory
import jetbrains.youtrack.api.notifications.MessageSendListener
import jetbrains.youtrack.api.notifications.NotificationProvider
import jetbrains.youtrack.api.notifications.YoutrackJabberService

import org.glassfish.jersey.server.ContainerRequest
import org.springframework.mail.MailSendException
import org.springframework.mail.SimpleMailMessage
import org.springframework.mail.javamail.JavaMailSenderImpl
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor

fun sendEmail(response: AsyncResponse, testData: EmailTestData, request: ContainerRequest): Unit {
    // A missing recipient is rejected with HTTP 400 before any sender or mailing service is built.
    if (testData.testEmail == null) {
        throw BadRequestException()
    }

    val templateMessage = SimpleMailMessage()
    // A new sender and template message are made on each call and filled in by
    // ConfigurationUtil.configureMailSender, with UTF-8 as the default encoding.
    val mailSender = JavaMailSenderImpl().apply {
        defaultEncoding = StandardCharsets.UTF_8.displayName()
    }
    ConfigurationUtil.configureMailSender(mailSender, templateMessage, null)
    val mailingService = MailingServiceImpl().apply{
        taskExecutor = ServiceLocator.getBean("notificationsTaskExecutor") as ThreadPoolTaskExecutor
        setTemplateMessage(templateMessage)
        setMailSender(mailSender)
        init()
    }



    // Both outcomes answer 200 with the test data as JSON, so the client learns of a delivery
    // failure only from succeeded and errorMessage.
    val resumeWithStatus = { testData: EmailTestData ->
        response.resume(Response.ok(testData).type("application/json").build())
    }
    val mailSendListenerFactory = ServiceLocator.getBean("mailSendListenerFactory") as MailSendListenerFactory
    val mailSendListener = mailSendListenerFactory.createContainerAwareListener(
        {
            testData.succeeded = true
            resumeWithStatus(testData)
        }, {
            testData.succeeded = false
            // For a MailSendException the per-message exceptions are joined with the default ", "
            // separator; for any other error only its message is kept.
            testData.errorMessage = if (it is MailSendException)
                it.getMessageExceptions().joinToString()
            else
                it.message
            resumeWithStatus(testData)
        }
    )
    // The from address is split into address and personal name here, and baseUrl and replyTo are
    // also read before abortSession ends the request's session.
    val smtpAddressWrapper = SingleSmtpAdressWrapper().apply { parse(testData.settings.from) }
    val baseUrl = GlobalSettings().systemSettings.baseUrl
    val replyTo = testData.settings.replyTo
    TransactionalResourceFilter.abortSession(request)
    DnqUtils.getTransientStore().transactional {
        val notificationProvider = ServiceLocator.getBean("notificationProvider") as NotificationProvider
        val subject = notificationProvider.getTestMessage(loggedInUser, baseUrl, testData.subjectTemplateId)
        val body = notificationProvider.getTestMessage(loggedInUser, baseUrl, testData.bodyTemplateId)
        MailMessageBuilder(mailSendListener).apply {
            setService(mailingService)
            addTo(testData.testEmail!!, null)
            setFrom(smtpAddressWrapper.address, smtpAddressWrapper.personal)
            // Reply-To is set only when the setting is neither null nor blank.
            if (!replyTo.isNullOrBlank()) setReplyTo(replyTo)
            setSubject(subject)
            // The rendered body is sent twice: once converted by plainTextUtil, and once as it was
            // rendered.
            setText((ServiceLocator.getBean("plainTextUtil") as IPlainTextUtil).toPlainText(body), body)
            // The Message-ID joins the current time in milliseconds with the configured SMTP host,
            // so two tests sent in the same millisecond get the same ID.
            addCustomHeader("Message-ID", "<System${System.currentTimeMillis()}@${mailSender.getHost()}>")
        }.send()
    }
}

fun sendJabber(@Suspended response: AsyncResponse, testData: JabberTestData, @Context request: ContainerRequest, resetConnection: Boolean = false): Unit {
    // With resetConnection, a dedicated connection is created and configured instead of using the
    // shared jabberService bean. resetConnectionOptional disconnects it on each exit path and does
    // nothing otherwise.
    val jabberService: YoutrackJabberService = if (resetConnection) {
            val configurator = ServiceLocator.getBean("jabberConfigurator") as JabberConnectionConfigurator
            val service = configurator.create()
            ConfigurationUtil.configureJabberSender(service)
            service
    } else {
        ServiceLocator.getBean("jabberService") as YoutrackJabberService
    }

    val resetConnectionOptional = {
        if (resetConnection) {
            (ServiceLocator.getBean("jabberConfigurator") as JabberConnectionConfigurator).disconnect(jabberService)
        }
    }
    val jabberSendListener = (ServiceLocator.getBean("jabberSendListenerFactory") as JabberSendListenerFactory).createContainerAwareListener(
        {
            resetConnectionOptional()
            response.resume(Response.ok().build())
        }, {
            resetConnectionOptional()
            // On a failure callback the response is resumed with a BadRequestException that wraps
            // the cause, so the client gets 400.
            response.resume(BadRequestException(it.message, it))
        }
    )
    val baseUrl = GlobalSettings().systemSettings.baseUrl
    TransactionalResourceFilter.abortSession(request)
    try {
        DnqUtils.getTransientStore().transactional {
            val jabberBody = (ServiceLocator.getBean("notificationProvider") as NotificationProvider).getTestMessage(loggedInUser, baseUrl, testData.jabberTemplateId)
            jabberService.send(testData.testJabberAccount, jabberBody, jabberSendListener)
        }
    } catch (e: Exception) {
        resetConnectionOptional()
        response.resume(e)
    }
}
