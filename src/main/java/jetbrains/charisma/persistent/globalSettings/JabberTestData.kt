/*
 * Holds a test-message request, defaulting to the stored notification settings and a fixed
 * template. The account stays null until set.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.gaprest.db.XodusDatabase

open class JabberTestData {
    var settings: JabberSettings
    var testJabberAccount: String? = null
    var jabberTemplateId: String

    init {
        settings = XodusDatabase.wrap(JabberSettings::class.java, XdNotificationsConfig.get().entity)
        jabberTemplateId = "test_message_jabber.ftl"
    }
}
