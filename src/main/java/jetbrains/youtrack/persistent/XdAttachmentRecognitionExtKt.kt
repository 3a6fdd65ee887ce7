/*
 * Adds persisted text-recognition fields to attachments and the helpers that use them. One query
 * picks attachments that have not been processed yet, and another lists those in the SUBMITTED
 * state. Resetting clears the fields so an attachment can be picked again. Copying moves every
 * field from one attachment to another. Attachments reach the recognition API through a
 * RecognizableObject view.
 */
package jetbrains.youtrack.persistent

import java.io.InputStream

import jetbrains.charisma.persistence.attachments.ImageDimensions
import jetbrains.youtrack.api.textrecognition.RecognizableObject

import kotlinx.dnq.xdBlobStringProp
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdStringProp
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.ge
import kotlinx.dnq.query.le
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.query.take

public var XdBaseAttachment.recognizedText: String? by xdBlobStringProp()

public var XdBaseAttachment.recognitionScheduled: Boolean by xdBooleanProp()

/**
 * A null state means the attachment has never entered recognition. findNextForTextRecognition
 * picks candidates only by this null value.
 */
public var XdBaseAttachment.recognitionState: XdTextRecognitionState? by xdLink0_1(XdTextRecognitionState)

public var XdBaseAttachment.recognitionSubmittedAt: Long by xdLongProp()

public var XdBaseAttachment.recognitionCompletedAt: Long by xdLongProp()

public var XdBaseAttachment.recognitionError: String? by xdStringProp()

public var XdBaseAttachment.recognitionSubmissionRetries: Int by xdIntProp()

/**
 * Overwrites every recognition field on the target, including the retry counter, and does not
 * change the source.
 */
public fun XdBaseAttachment.Companion.copyRecognition(from: XdBaseAttachment, to: XdBaseAttachment) {
    to.recognizedText = from.recognizedText
    to.recognitionScheduled = from.recognitionScheduled
    to.recognitionState = from.recognitionState
    to.recognitionSubmittedAt = from.recognitionSubmittedAt
    to.recognitionCompletedAt = from.recognitionCompletedAt
    to.recognitionError = from.recognitionError
    to.recognitionSubmissionRetries = from.recognitionSubmissionRetries
}

/**
 * Each non-null bound adds an inclusive filter, and a null bound leaves that side open. For
 * example, submittedFromMs=1000 with the others null keeps recognitionSubmittedAt >= 1000. No sort
 * is applied before take, so which attachments fill the limit is not fixed.
 */
public fun XdBaseAttachment.Companion.findSubmittedToRecognition(submittedFromMs: Long? = null, submittedToMs: Long? = null, createdFromMs: Long? = null, createdToMs: Long? = null, limit: Int = 50): XdQuery<XdBaseAttachment> {
    var query = XdBaseAttachment.query((XdBaseAttachment::recognitionState eq XdTextRecognitionState.SUBMITTED) and (XdBaseAttachment::removed eq false))
    if (submittedFromMs != null) {
        query = query.query(XdBaseAttachment::recognitionSubmittedAt ge submittedFromMs)
    }
    if (submittedToMs != null) {
        query = query.query(XdBaseAttachment::recognitionSubmittedAt le submittedToMs)
    }
    if (createdFromMs != null) {
        query = query.query(XdBaseAttachment::created ge createdFromMs)
    }
    if (createdToMs != null) {
        query = query.query(XdBaseAttachment::created le createdToMs)
    }
    return query.take(limit)
}

/**
 * Keeps unprocessed, unscheduled, non-draft attachments whose creation time lies in [now -
 * imageMaxAgeMs, now - delayOffsetMs]. For example, now=100000, imageMaxAgeMs=60000 and
 * delayOffsetMs=5000 give created in 40000..95000. Results are sorted newest first (descending)
 * and capped at batchSize.
 */
public fun XdBaseAttachment.Companion.findNextForTextRecognition(mimeTypes: Set<String>, imageMaxAgeMs: Long, delayOffsetMs: Long, batchSize: Int): XdQuery<XdBaseAttachment> {
    val createdFrom = System.currentTimeMillis() - imageMaxAgeMs
    val createdTo = System.currentTimeMillis() - delayOffsetMs
    return XdBaseAttachment.query(
        (XdBaseAttachment::recognitionState eq null) and
            (XdBaseAttachment::recognitionScheduled eq false) and
            (XdBaseAttachment::removed eq false) and
            (XdBaseAttachment::draft eq false) and
            (XdBaseAttachment::created ge createdFrom) and
            (XdBaseAttachment::created le createdTo)
    ).filter { it.mimeType isIn mimeTypes }.sortedBy(XdBaseAttachment::created, false).take(batchSize)
}

/**
 * Returns the attachment to the state findNextForTextRecognition selects: no state and not
 * scheduled.
 */
public fun XdBaseAttachment.resetTextRecognition() {
    this.recognizedText = null
    this.recognitionScheduled = false
    this.recognitionState = null
    this.recognitionSubmittedAt = 0
    this.recognitionCompletedAt = 0
    this.recognitionError = null
}

/**
 * id, uuid, name and created are read once, when the view is built. The other members read the
 * attachment on each access. height and width are null when metaData is null.
 */
public fun XdBaseAttachment.asRecognizableObject(): RecognizableObject {
    return object : RecognizableObject {
        override val id: String = this@asRecognizableObject.xdId
        override val uuid: String = this@asRecognizableObject.uuid
        override val name: String = this@asRecognizableObject.name
        override val created: Long = this@asRecognizableObject.created
        override val submitted: Long
            get() = this@asRecognizableObject.recognitionSubmittedAt
        override val content: InputStream?
            get() = this@asRecognizableObject.content
        override val extension: String?
            get() = this@asRecognizableObject.extension
        override val mimeType: String?
            get() = this@asRecognizableObject.mimeType
        override val height: Int?
            get() = this@asRecognizableObject.metaData?.let { ImageDimensions.parseHeight(it) }
        override val width: Int?
            get() = this@asRecognizableObject.metaData?.let { ImageDimensions.parseWidth(it) }
        override val removed: Boolean
            get() = this@asRecognizableObject.removed

        /**
         * Looks the attachment up again by uuid to get a fresh view. Returns null when no
         * attachment has that uuid.
         */
        override fun refreshed(): RecognizableObject? {
            return XdBaseAttachment.query(XdBaseAttachment::uuid eq uuid).firstOrNull()?.asRecognizableObject()
        }
    }
}
