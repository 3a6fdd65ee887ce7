/*
 * Maps the email settings' protocol property onto a to-one link to a protocol enum entity, and
 * reads that link back as a MailSendProtocol.
 */
package jetbrains.charisma.persistent.globalSettings

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics

import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.LinkMetaData

import kotlin.reflect.KProperty

class MailProtocolDelegate(meta: LinkMetaData<EmailSettings, MailSendProtocol?> = LinkMetaData())
    : LinkDelegate<EmailSettings, MailSendProtocol?>(meta), Delegate<EmailSettings, MailSendProtocol?> {

    override fun getValue(thisRef: EmailSettings, property: KProperty<*>): MailSendProtocol? {
        // With no link set the getter answers SMTP, so it never returns null even though the type
        // allows it.
        val id = AssociationSemantics.getToOne(thisRef.entity, name(property)) ?: return MailSendProtocol.SMTP
        return MailSendProtocol.fromEntity(id)
    }

    override fun setValue(thisRef: EmailSettings, property: KProperty<*>, value: MailSendProtocol?) {
        // A null value passes null to setToOne in place of an enum entity.
        DirectedAssociationSemantics.setToOne(thisRef.entity, name(property), value?.enumConst)
    }

    /**
     * Copies made with new metadata keep the SMTP default and the enum mapping above.
     */
    override fun cloneWith(meta: LinkMetaData<EmailSettings, MailSendProtocol?>): LinkDelegate<EmailSettings, MailSendProtocol?> {
        return MailProtocolDelegate(meta)
    }
}
