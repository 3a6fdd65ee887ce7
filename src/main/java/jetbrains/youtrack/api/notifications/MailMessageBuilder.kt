/*
 * Holds one mail's recipients, sender, subject, bodies and headers, and on send gives the service
 * a preparator that writes them into a multipart UTF-8 message. setService must come first, since
 * the service is lateinit; the fields are read only when the preparator runs.
 */
package jetbrains.youtrack.api.notifications

import org.springframework.mail.javamail.MimeMessageHelper

/**
 * Collects one mail and sends it through the service set with [setService].
 */
class MailMessageBuilder(private val listener: MessageSendListener) {
    private lateinit var service: MailingService
    private val to = mutableListOf<Pair<String, String?>>()
    private var from: Pair<String?, String?>? = null
    private var replyTo: String? = null
    private var subject = ""
    private var plainText = ""
    private var html = ""
    private val headers = mutableListOf<Pair<String, String?>>()

    fun setService(service: MailingService) {
        this.service = service
    }

    fun addTo(address: String, personal: String?) {
        to.add(address to personal)
    }

    fun setFrom(address: String?, personal: String?) {
        from = address to personal
    }

    fun setReplyTo(replyTo: String) {
        this.replyTo = replyTo
    }

    fun setSubject(subject: String) {
        this.subject = subject
    }

    fun setBody(plainText: String, html: String) {
        this.plainText = plainText
        this.html = html
    }

    fun addCustomHeader(name: String, value: String?) {
        headers.add(name to value)
    }

    fun send() {
        // The listener is given every recipient address joined with ", ".
        service.send({ mimeMessage ->
            MimeMessageHelper(mimeMessage, true, "UTF-8").apply {
                // Recipients without a personal name are added by address alone.
                to.forEach { (address, personal) -> if (personal == null) addTo(address) else addTo(address, personal) }
                from?.let { (address, personal) -> if (address != null) { if (personal == null) setFrom(address) else setFrom(address, personal) } }
                replyTo?.let { setReplyTo(it) }
                setSubject(subject)
                setText(plainText, html)
            }
            // Headers are added to the message itself after the helper's fields; a repeated name
            // adds a second header.
            headers.forEach { (name, value) -> mimeMessage.addHeader(name, value) }
        }, to.joinToString { it.first }, subject, listener)
    }
}
