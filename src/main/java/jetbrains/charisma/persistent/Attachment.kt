/*
 * Defines the REST-facing shape of an attachment backed by a database attachment entity. Metadata
 * fields are abstract, and the other properties are computed from the backing entity through
 * delegates. The thumbnail URL falls back to a placeholder image whose path prefix depends on the
 * current request or on configured base URLs. Applicable actions are resolved through the
 * attachment's document, or its comment's container, and that item's project.
 */
package jetbrains.charisma.persistent

import java.net.URL
import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.text
import jetbrains.youtrack.api.misc.ImageSupport
import jetbrains.youtrack.api.misc.fileUrl
import jetbrains.youtrack.core.persistent.XdAttachment
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.persistent.XdBaseAttachment
import jetbrains.youtrack.spring.controller.BaseApplication
import mu.KLogging

abstract class Attachment : DatabaseEntity() {
    companion object : KLogging() {
        val noThumbnailUrl: String
            get() {
                // The context path is chosen in priority order: the current request, then the
                // hosted base URL parameter, then the notifications base URL. Only the path part
                // of the URL is kept, so a base URL ending in /youtrack gives
                // /youtrack/noPreview.svg, and no configured URL gives /noPreview.svg.
                val contextPath: String?
                if (BaseApplication.isInsideRequestProcessing()) {
                    contextPath = BaseApplication.getNotNullRequest().contextPath
                } else if (ConfigurationUtil.isYoutrackHosted()) {
                    contextPath = URL(ConfigurationParameter.getParameter(ConfigurationParameter.BASE_URL.key[0])).path
                } else {
                    contextPath = xdNotificationsConfig.baseUrl?.let { URL(it).path } ?: ""
                }
                return contextPath + "/noPreview.svg"
            }
    }

    private val xdEntityDelegate = this.entityDelegate<XdBaseAttachment>()
    override val xdEntity: XdBaseAttachment
        get() = xdEntityDelegate.value as XdBaseAttachment

    abstract var name: String?
    abstract val author: User?
    abstract val created: Long
    abstract var updated: Long
    abstract val size: Long
    abstract val url: String?
    abstract val extension: String?
    abstract val charset: String?
    abstract val mimeType: String?
    abstract val metaData: String?
    abstract val draft: Boolean
    abstract val removed: Boolean

    abstract val imageDimensions: ImageSupport.Dimension

    abstract val embeddedIntoDocument: DatabaseEntity?
    abstract val embeddedIntoComments: Collection<DatabaseEntity?>

    private val thumbnailURLDelegate = readOnlyDelegate<String?> {
        // An existing thumbnail file wins. Without one, only an image that has not been removed
        // gets the placeholder, and everything else gets null.
        xdEntity.thumbnail?.fileUrl() ?: if (!xdEntity.isImage || xdEntity.removed) null else noThumbnailUrl
    }
    open val thumbnailURL by thumbnailURLDelegate

    private val applicableActionsDelegate = ActionsDelegate<Attachment>({
        val xdAttachment = xdEntity as XdAttachment
        // A document attachment uses its document and a comment attachment uses the comment's
        // container. With neither, the getter returns null and the action list is empty.
        var document = xdAttachment.document ?: xdAttachment.comment?.container
        return@ActionsDelegate document?.let { Pair(this, it.project) }
    })
    @RestInternal
    val applicableActions by applicableActionsDelegate

    private val recognizedTextDelegate = text()
    @RestInternal
    val recognizedText by recognizedTextDelegate
}
