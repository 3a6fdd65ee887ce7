/*
 * Rewrites the src value of an image tag in wiki markup. A value is kept as written when there is
 * no issue, when it is under three characters, or when it is an http(s) URL. Any other value, with
 * surrounding bangs removed, is treated as an issue attachment name and turned into that
 * attachment's file URL when one is found.
 */
package jetbrains.youtrack.markup.wiki

import java.util.regex.Pattern

import jetbrains.charisma.main.persistentFileService
import jetbrains.mps.webr.wiki.processor.runtime.utils.AttributeCreator
import jetbrains.mps.webr.wiki.processor.runtime.utils.HtmlAttribute
import jetbrains.mps.webr.wiki.processor.runtime.utils.TagTitle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.attachments
import jetbrains.youtrack.persistent.security.issueAttachmentSecurityService

import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList

class ImgAttributeCreator(private val issue: XdIssue?) : AttributeCreator {

    override fun acceptableAttributeKey(): String = SRC

    override fun create(attributeValue: String, tag: TagTitle): HtmlAttribute {
        if (issue == null) {
            return HtmlAttribute(SRC, attributeValue)
        }
        val value = attributeValue
        // Without this check a lone "!" would reach substring(1, 0) below and throw.
        if (value.length < 3) {
            // !x!
            return HtmlAttribute(SRC, value)
        }

        if (PATH.matcher(value).matches()) {
            return HtmlAttribute(SRC, value)
        } else {
            var trimmedValue = value
            val lastIdx = trimmedValue.length - 1
            // "!shot.png!" becomes "shot.png"; a value with a bang at only one end keeps it.
            if (value[0] == '!' && value[lastIdx] == '!') {
                trimmedValue = trimmedValue.substring(1, lastIdx)
            }
            // Only attachments whose name equals the trimmed value exactly are considered, and the
            // first one the security service reports as accessible is used.
            val attachment = issue.attachments.query(XdIssueAttachment::name eq trimmedValue).toList().firstOrNull { issueAttachmentSecurityService.isAccessible(it) }
            if (attachment != null && !attachment.isNew) {
                return HtmlAttribute(SRC, persistentFileService.urlOf(attachment, null, null, true))
            }
            // With no usable attachment the bare name is returned, without its bangs.
            return HtmlAttribute(SRC, trimmedValue)
        }
    }

    companion object {
        private val SRC = "src"
        private val PATH = Pattern.compile("http([s]?)://[^\t]+")
    }
}
