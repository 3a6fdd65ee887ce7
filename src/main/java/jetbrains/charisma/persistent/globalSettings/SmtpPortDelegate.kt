/*
 * Reads the SMTP port of EmailSettings from its "smtpPort" property and falls back to 25 when the
 * value is unset or not positive. Writing and metadata handling come from IntWrapper.
 */
package jetbrains.charisma.persistent.globalSettings

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics

import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.gaprest.db.helpers.IntWrapper

import kotlin.reflect.KProperty

open class SmtpPortDelegate(metaData: PropertyMetaData<EmailSettings, out Int?> =
                                PropertyMetaData<EmailSettings, Int?>("smtpPort", null)
) : IntWrapper<EmailSettings>(metaData) {

  override fun cloneWith(meta: PropertyMetaData<EmailSettings, Int>): IntWrapper<EmailSettings> {
    return SmtpPortDelegate(meta)
  }

  override fun getValue(thisRef: EmailSettings, property: KProperty<*>): Int {
    var port = PrimitiveAssociationSemantics.get(thisRef.entity, "smtpPort", Int::class.java, 0) as Int?
    if (port == null || port <= 0) {
      port = 25
    }
    return port
  }
}
