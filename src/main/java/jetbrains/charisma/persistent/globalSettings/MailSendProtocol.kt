/*
 * Lists the mail sending protocols, each bound to the persistent enum entity of the same name, and
 * converts such an entity back to its constant.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.XdMailSendProtocol

enum class MailSendProtocol {
    SMTP {
        override val enumConst: Entity get() = XdMailSendProtocol.SMTP.entity
    },
    SMTPS {
        override val enumConst: Entity get() = XdMailSendProtocol.SMTPS.entity
    },
    SMTP_TLS {
        override val enumConst: Entity get() = XdMailSendProtocol.SMTP_TLS.entity
    };

    abstract val enumConst: Entity

    companion object {
        /**
         * Throws NoSuchElementException when no constant's entity equals the given one.
         */
        fun fromEntity(const: Entity): MailSendProtocol = values().first { it.enumConst == const }
    }
}
