package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdStringProp

/**
 * When the database is backed up, as a cron expression.
 */
class XdDatabaseBackupConfig(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdDatabaseBackupConfig>("DatabaseBackupConfig", TransientStoreContainer)

    var cronExpression by xdStringProp()
}
