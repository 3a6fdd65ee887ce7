/*
 * Defines the shared persistent behaviour of attachments: identity values when the entity is first
 * created, content loading from uploads, Base64 payloads or guarded streams, and work done just
 * before a flush. New content triggers a fresh image-dimension calculation in metaData at flush
 * time. On a small hosted database under a free license, new files with a listed executable-style
 * extension are written to the security log. Disk space is checked before author initialisation
 * and before guarded content writes.
 */
package jetbrains.youtrack.persistent

import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.UUID

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistence.attachments.imageSupport
import jetbrains.charisma.persistent.globalSettings.FreeLicenseAware
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.env.EnvironmentStatistics
import jetbrains.youtrack.api.time.systemTimeService
import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.core.MimeTypeConverter
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.ApiJsIgnore
import jetbrains.youtrack.core.persistent.XdAttachment
import jetbrains.youtrack.core.persistent.XdVisibilityEntity
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.youtrack.persistent.attachment.Base64Attach
import jetbrains.youtrack.security.SecretGenerationRegistrationHandler
import jetbrains.youtrack.spring.runtime.ServiceLocator

import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdLink0_1

import org.apache.commons.fileupload.disk.DiskFileItem
import org.apache.commons.io.FilenameUtils

@ApiJsIgnore
abstract class XdBaseAttachment(entity: Entity) : XdAttachment(entity), XdVisibilityEntity {
    companion object : XdNaturalEntityType<XdBaseAttachment>("BaseAttachment", TransientStoreContainer) {
        /** Maximum number of attachments bound to a document. */
        val MAX_ATTACHMENTS_PER_DOCUMENT: Long
            get() {
                // The getter re-reads the configuration on every access, so a changed parameter
                // applies without a restart; a non-numeric value makes parseLong throw
                // NumberFormatException.
                return java.lang.Long.parseLong(
                    ConfigurationParameter.getParameter(
                        "jetbrains.youtrack.attachments.max_per_doc",
                        "500"
                    )
                )
            }

        /**
         * Compared against the lower-cased extension, so "EXE" and "exe" both match.
         */
        val suspiciousExtensions: Set<String> = setOf(
            "com",
            "exe",
            "bat",
            "cmd",
            "vbs",
            "vbe",
            "jse",
            "msi",
            "wsf",
            "wsh",
            "psc1"
        )
    }

    /**
     * A nullable single link whose opposite side is the thumbnail's file property.
     */
    override var thumbnail: XdAttachmentThumbnail? by xdLink0_1(XdAttachmentThumbnail::file)

    override fun constructor() {
        // Each new entity gets its own secret and a random UUID string.
        secret = SecretGenerationRegistrationHandler.newSecret()
        uuid = UUID.randomUUID().toString()
    }

    /**
     * Recalculates the image dimensions stored in [metaData] when the attachment is new or its content changed,
     * and logs suspicious new files.
     */
    override fun beforeFlush() {
        // The parent flush logic runs before this class writes metaData.
        super.beforeFlush()
        // Dimensions are recalculated only when the attachment is new or its content changed, so
        // edits to other properties keep the stored metaData.
        if (isNew || hasChanges(XdBaseAttachment::content)) {
            metaData = imageSupport.calculateDimension(this).stringValue
        }
        // The && chain short-circuits: the license lookup and the disk statistics are read only
        // for new attachments.
        if (isNew && freeLicense() && smallDatabase() && matchesByExtension()) {
            // log files with suspicious extensions uploaded on small databases under a free license
            KSecurityLogging().securityLogger.warn("Suspicious file [${this.xdId}] $name detected")
        }
    }

    override fun setContentWithLicenseCheck(content: InputStream?) {
        CharismaLicenseChecker.checkIsEnoughDiskSpace()
        this.content = content
    }

    override fun setContent(diskFileItem: DiskFileItem) {
        try {
            mimeType = MimeTypeConverter.calculateMimeType(diskFileItem)
            // Falls back to "attachment" when the upload carries no file name.
            setNameAndExtension(diskFileItem.name ?: "attachment")
            if (diskFileItem.isInMemory) {
                //noinspection VulnerableCodeUsages
                content = diskFileItem.inputStream
            } else {
                // Large uploads live in a file on disk; content is read from that file, and the
                // item's own stream and storage are then released.
                val storedFile = diskFileItem.storeLocation
                content = FileInputStream(storedFile)
                diskFileItem.outputStream.close()
                diskFileItem.delete()
            }
        } catch (e: IOException) {
            // IOException is rethrown unchecked, so callers need not declare it.
            throw RuntimeException(e)
        }
    }

    fun updateFromBase64(content: Base64Attach?) {
        mimeType = content?.mimeType
        this.content = content?.content
        metaData = null
        charset = "UTF-8"
        // For "application/vnd.ms-excel" getExtension yields "ms-excel". For "image/png" there is
        // no dot after the slash, so the result is empty and the old extension stays. A null
        // mimeType gives null, which becomes "".
        val newExtension = FilenameUtils.getExtension(this.mimeType)?.replace("/".toRegex(), ".") ?: ""
        if (newExtension.isNotEmpty()) {
            extension = newExtension
        }

        // Removes every thumbnail whose file link points here, because the content it was built
        // from has been replaced.
        if (isImage) {
            XdAttachmentThumbnail.all().filter { it.file eq this@XdBaseAttachment }.toList().forEach { it.delete() }
        }
    }

    override fun doInit(author: XdUser?) {
        // Runs first, so when disk space is short the method fails before author or timestamps are
        // set.
        CharismaLicenseChecker.checkIsEnoughDiskSpace()
        this.author = author
        created = systemTimeService.now
        // Both timestamps share one clock reading, so a new attachment starts with updated equal
        // to created.
        updated = created
    }

    /**
     * A null extension makes the `in` test false.
     */
    private fun matchesByExtension(): Boolean = extension?.lowercase() in suspiciousExtensions

    private fun smallDatabase() =
        (persistentEntityStore.environment.statistics.getStatisticsItem(EnvironmentStatistics.Type.DISK_USAGE).total shr 20) < 100

    private fun freeLicense() =
        ConfigurationUtil.isYoutrackHosted() && (ServiceLocator.getBean(FreeLicenseAware::class.java.simpleName.replaceFirstChar { it.lowercase() }) as FreeLicenseAware)
            .isFreeLicense()
}
