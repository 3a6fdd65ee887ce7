package jetbrains.charisma.persistent.globalSettings

import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.gaprest.db.XodusDatabase

/**
 * A test e-mail: the settings to send it with, the address to send it to, and the outcome.
 */
open class EmailTestData {
    var settings: EmailSettings = XodusDatabase.wrap(EmailSettings::class.java, XdNotificationsConfig.get().entity)
    var testEmail: String? = null
    var succeeded: Boolean? = null
    var errorMessage: String? = null
    var subjectTemplateId: String = "test_message_subject.ftl"
    var bodyTemplateId: String = "test_message_body.ftl"
}
