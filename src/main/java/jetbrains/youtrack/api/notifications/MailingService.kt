package jetbrains.youtrack.api.notifications

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.mail.javamail.JavaMailSenderImpl
import org.springframework.mail.javamail.MimeMessagePreparator
import org.springframework.stereotype.Service

/**
 * Sends mail through a JavaMail sender; the bean uses the configured "mailSender".
 */
@Service("mailingService")
class MailingService(@Qualifier("mailSender") private val mailSender: JavaMailSenderImpl) {

    fun createCustomSender() = JavaMailSenderImpl()

    fun createCustomService(mailSender: JavaMailSenderImpl) = MailingService(mailSender)

    /**
     * Sends at once, on this thread, and tells the listener how it ended.
     */
    fun send(message: MimeMessagePreparator, recipient: String, subject: String, listener: MessageSendListener) {
        try {
            mailSender.send(message)
        } catch (e: Exception) {
            listener.onError(e)
            return
        }
        listener.onSuccess(recipient, subject)
    }
}
