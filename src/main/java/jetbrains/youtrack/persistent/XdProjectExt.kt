/*
 * Adds persisted project properties (an icon link, reply-to and sender email settings, a removal
 * flag) and operations on projects and issue folders. Setting an icon stores the uploaded bytes as
 * a temporary file, builds a 128x128 thumbnail from it and links the result as a new image file.
 * Deleting a project creates a deletion job and flushes.
 */
package jetbrains.youtrack.persistent

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

import jetbrains.charisma.persistence.attachments.getImageThumbnailSafe
import jetbrains.jetpass.core.image.DataURI
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.persistent.FileMeta
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.core.persistent.XdPersistentImageFile
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.persistent.job.XdDeleteProjectUserJob

import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.query
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdStringProp
import kotlinx.dnq.xdBooleanProp

import org.apache.commons.io.IOUtils

/**
 * Deleting the project cascades to its icon file; deleting the icon file only clears this link.
 */
var XdProject.icon: XdPersistentFile? by xdLink0_1(XdPersistentFile, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)

/**
 * Drops the folder's custom order and deletes every XdLinkedIssuesOrder record that references
 * this folder.
 */
fun XdIssueFolder.resetOrder() {
    customOrder = null
    query(XdLinkedIssuesOrder, XdLinkedIssuesOrder::issueFolder eq this).asSequence().forEach { it.delete() }
}

fun XdProject.setIcon(dataUri: DataURI) {
    // The bytes are stored first so the thumbnail call can get file metadata through FileMeta;
    // this file is deleted at the end.
    val uploadedFile = XdPersistentFile.new {
        content = ByteArrayInputStream(dataUri.content)
        name = "project.icon"
    }
    // Fails before any icon is linked if the stored file yields no content stream.
    val uploadedFileInputStream = uploadedFile.content ?: throw IllegalArgumentException("Icon has no content")

    val resize = getImageThumbnailSafe(128, 128, true, FileMeta(uploadedFile)) {
        uploadedFileInputStream
    }
    val iconStream = if (resize == null) { // if cannot resize it anyway, lets use as is
        ByteArrayInputStream(dataUri.content)
    } else {
        resize.reset() // rewind before copying
        // Copying into a byte array fully reads the thumbnail stream here, so the icon does not
        // depend on it later.
        ByteArrayOutputStream().also {
            IOUtils.copy(resize, it)
        }.toByteArray().inputStream()
    }

    icon = XdPersistentImageFile.new {
        content = iconStream
        name = "project.icon"
        mimeType = dataUri.mimeType
    }
    // Only the temporary upload is deleted here; the previous icon is replaced by the new link
    // above.
    uploadedFile.delete()
}

var XdProject.replyToEmail: String? by xdStringProp()

var XdProject.fromEmail: String? by xdStringProp()

var XdProject.fromPersonal: String? by xdStringProp()

var XdProject.scheduledForRemoval by xdBooleanProp()

fun XdProject.deleteProject() {
    // The job's creation hook runs, then flush() pushes the pending changes.
    XdDeleteProjectUserJob.new {
        project = this@deleteProject
    }.onCreate()
    flush()
}
