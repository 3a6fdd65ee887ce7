package jetbrains.youtrack.core

import kotlinx.dnq.XdEntity
import mu.KLogger
import mu.KotlinLogging

/**
 * Base of the companions that write to the security log.
 */
open class KSecurityLogging {
    val securityLogger: KLogger = KotlinLogging.logger("security")

    /**
     * The entity type and id, e.g. "IssueTag[12-3]".
     */
    fun getReadableId(entity: XdEntity): String = "${entity.entity.type}[${entity.xdId}]"

    val XdEntity.readableId: String
        @JvmName("readableIdOf") get() = getReadableId(this)
}
