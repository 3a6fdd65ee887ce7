package jetbrains.youtrack.notifications

import freemarker.template.Configuration
import java.io.StringWriter
import jetbrains.youtrack.api.notifications.NotificationProvider
import jetbrains.youtrack.core.persistent.user.XdUser
import org.springframework.stereotype.Component

/**
 * Renders the FreeMarker templates that ship beside this class, filled with the base URL and the recipient's name.
 */
@Component("notificationProvider")
class NotificationProviderImpl : NotificationProvider {
    private val templates = Configuration(Configuration.VERSION_2_3_34).apply {
        setClassForTemplateLoading(NotificationProviderImpl::class.java, "")
        defaultEncoding = "UTF-8"
    }

    override fun getTestMessage(recipient: XdUser, baseUrl: String?, templateId: String?): String = StringWriter().also {
        templates.getTemplate(templateId).process(mapOf("baseUrl" to baseUrl.orEmpty(), "recipient" to recipient.visibleName), it)
    }.toString()
}
