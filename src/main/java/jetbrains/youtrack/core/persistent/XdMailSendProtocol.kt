/*
 * Enumerated mail send protocols, each seeded with the protocol name handed to JavaMail.
 */
package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType
import kotlinx.dnq.enumField
import kotlinx.dnq.xdRequiredStringProp

/**
 * How mail is sent; javamailId is the protocol name JavaMail takes.
 */
class XdMailSendProtocol(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdMailSendProtocol>("MailSendProtocol", TransientStoreContainer) {
        val SMTP by enumField { javamailId = "smtp" }
        val SMTPS by enumField { javamailId = "smtps" }
        /**
         * SMTP_TLS shares the name "smtp" with SMTP, so javamailId alone cannot tell the two
         * apart.
         */
        val SMTP_TLS by enumField { javamailId = "smtp" }
    }

    /**
     * Required; each enum field above sets it when it is created.
     */
    var javamailId by xdRequiredStringProp()
}
