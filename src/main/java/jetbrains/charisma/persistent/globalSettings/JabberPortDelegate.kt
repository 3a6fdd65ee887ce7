/*
 * Maps the stored Jabber port to a property with a default and a range check. getValue reads the
 * raw entity value, setValue validates before delegating storage to IntWrapper, and cloneWith
 * keeps this behaviour when metadata is swapped.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics

import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.gaprest.db.helpers.IntWrapper
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException

import kotlin.reflect.KProperty

open class JabberPortDelegate(metaData: PropertyMetaData<JabberSettings, Int> = PropertyMetaData(XdNotificationsConfig::jabberPort.name, null)) : IntWrapper<JabberSettings>(metaData) {
    /**
     * A missing value reads as 0, and any value of 0 or below yields 5222; a stored 5223 is
     * returned as is.
     */
    override fun getValue(thisRef: JabberSettings, property: KProperty<*>): Int = 
            (PrimitiveAssociationSemantics.get(thisRef.entity, XdNotificationsConfig::jabberPort.name, Int::class.java, 0) as Int?)
                    ?.takeIf { it > 0 } ?: 5222

    override fun setValue(thisRef: JabberSettings, property: KProperty<*>, value: Int) {
        when {
            // A value of 0 or 70000 is rejected; 1 through 65535 is stored.
            value !in 1..65535 -> throw LocalizedBadRequestException("JabberSettingsResource.invalid_port_value")
            else -> super.setValue(thisRef, property, value)
        }
    }

    override fun cloneWith(meta: PropertyMetaData<JabberSettings, Int>): IntWrapper<JabberSettings> = JabberPortDelegate(meta)
}
