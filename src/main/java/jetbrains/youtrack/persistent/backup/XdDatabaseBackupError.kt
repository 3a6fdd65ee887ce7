/*
 * Records a failed database backup as a persistent file entity in the transient store, keeping the
 * backup file's modification time, its name and an error message. The companion's new fills these
 * fields first and then runs the optional init block, so the block can override them.
 */
package jetbrains.youtrack.persistent.backup

import java.io.File

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.ApiJsIgnore
import jetbrains.youtrack.core.persistent.XdPersistentFile

import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdStringProp

@ApiJsIgnore
class XdDatabaseBackupError(entity: Entity) : XdPersistentFile(entity) {
    companion object : XdNaturalEntityType<XdDatabaseBackupError>("DatabaseBackupError", TransientStoreContainer) {
        fun new(file: File, error: Throwable?, init: (XdDatabaseBackupError.() -> Unit)? = null) =
                super.new {
                    // Taken from File.lastModified in epoch milliseconds, which is 0 when the file
                    // is missing or can't be read.
                    this.date = file.lastModified()
                    this.fileName = file.name
                    // A null error leaves errorMessage null.
                    this.errorMessage = error?.let(::extractErrorMessage)
                    init?.invoke(this)
                }

        // Prefers the message of the innermost cause that has one
        private fun extractErrorMessage(error: Throwable): String? =
                error.cause?.let(::extractErrorMessage) ?: error.message
    }

    var date by xdLongProp()

    var fileName by xdStringProp()

    var errorMessage by xdStringProp()
}
