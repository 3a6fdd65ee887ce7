/*
 * Stores one SMTP sender string as two primitive properties of the entity, named by smtpFromField
 * and smtpPersonalField. Reading combines the two through SingleSmtpAddressWrapper into its raw
 * form. Writing parses the string and splits it back into an address and a personal name.
 * cloneWith keeps both field names and canBeEmpty, so copies made with new metadata behave the
 * same way.
 */
package jetbrains.charisma.persistent.globalSettings

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics

import jetbrains.charisma.main.config.SingleSmtpAddressWrapper
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KProperty

class SmtpFromDelegate<T : DatabaseEntity>(
  val smtpFromField: String,
  val smtpPersonalField: String,
  val canBeEmpty: Boolean = false,
  meta: PropertyMetaData<T, String> = PropertyMetaData(null, null)
) : PropertyDelegate<T, String>(meta) {

  override fun getValue(thisRef: T, property: KProperty<*>): String {
    val wrapper = SingleSmtpAddressWrapper()
    // Each field defaults to null when unset, so the wrapper can receive a missing address or a
    // missing personal part.
    wrapper.update(
      PrimitiveAssociationSemantics.get(thisRef.entity, smtpFromField, String::class.java, null) as String?,
      PrimitiveAssociationSemantics.get(thisRef.entity, smtpPersonalField, String::class.java, null) as String?
    )
    return wrapper.getRaw()
  }

  override fun setValue(thisRef: T, property: KProperty<*>, value: String) {
    // Only when canBeEmpty is true does an empty string clear both fields; otherwise an empty
    // value still goes through parse.
    if (value.isEmpty() && canBeEmpty) {
      PrimitiveAssociationSemantics.set(thisRef.entity, smtpFromField, null, String::class.java)
      PrimitiveAssociationSemantics.set(thisRef.entity, smtpPersonalField, null, String::class.java)
      return
    }

    val wrapper = SingleSmtpAddressWrapper()
    wrapper.parse(value)
    PrimitiveAssociationSemantics.set(thisRef.entity, smtpFromField, wrapper.getAddress(), String::class.java)
    PrimitiveAssociationSemantics.set(thisRef.entity, smtpPersonalField, wrapper.getPersonal(), String::class.java)
  }

  override fun cloneWith(meta: PropertyMetaData<T, String>): PropertyDelegate<T, String> =
    SmtpFromDelegate(smtpFromField, smtpPersonalField, canBeEmpty, meta)
}
