/*
 * Exposes the stored Jabber server name, falling back to "talk.google.com" when it is null or
 * blank. A stored "  " reads as that default, while other values come back untrimmed. Writes go
 * through StringWrapper unchanged, and cloneWith keeps this read rule.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics

import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.gaprest.db.helpers.StringWrapper

import kotlin.reflect.KProperty

open class JabberServerDelegate(metaData: PropertyMetaData<JabberSettings, String> = PropertyMetaData(XdNotificationsConfig::jabberServer.name, null) )  : StringWrapper<JabberSettings>(metaData) {
    override fun getValue(thisRef: JabberSettings, property: KProperty<*>): String  =
            (PrimitiveAssociationSemantics.get(thisRef.entity, XdNotificationsConfig::jabberServer.name, String::class.java, null) as String?)
                    ?.takeIf { !it.trim().isEmpty() } ?: "talk.google.com"

    override fun cloneWith(meta: PropertyMetaData<JabberSettings, String>): StringWrapper<JabberSettings> = JabberServerDelegate(meta)
}
