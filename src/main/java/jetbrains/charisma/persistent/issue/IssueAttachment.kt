/*
 * Exposes an issue attachment stored as an XdIssueAttachment entity as a REST resource, where most
 * properties are delegates that read from or write to xdEntity. Read, update and delete
 * permissions are each checked against that entity through security. updateFrom copies the
 * editable name, base64 content and visibility from an incoming resource and stamps the update
 * time only when that copy actually changed the entity. parts pairs the attachment's name and
 * recognized text with search fields taken from ServiceLocator.
 */
package jetbrains.charisma.persistent.issue

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.attachments.imageSupport
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Attachment
import jetbrains.charisma.persistent.BaseIssueComment

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.TransactionTracking
import jetbrains.charisma.persistent.visibility.Visibility
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.long
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.misc.ImageSupport
import jetbrains.youtrack.api.misc.fileUrl
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.helpers.BidirFromManyWrapper
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.kt
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory
import jetbrains.youtrack.gaprest.db.util.toKt
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.spring.runtime.ServiceLocator

import kotlinx.dnq.query.toList

import kotlin.reflect.KProperty

@RestPublic
class IssueAttachment : Attachment(), TransactionTracking, SearchResultMatchContainer {
  override val xdEntity: XdIssueAttachment by entityDelegate()
  override var name by string()
  override val author by directed(User::class.java)
  override val created by long()
  override var updated by long()
  /**
   * Kotlin's lazy reads xdEntity.size once on first access and caches it for this object's
   * lifetime, so later content changes through base64Content are not reflected here.
   */
  override val size: Long by lazy {xdEntity.size}
  override val extension by string()
  override val charset by string()
  override val mimeType by string()
  override val metaData by string()
  override val draft by boolean()
  override val removed by boolean()
  override val embeddedIntoDocument by readOnlyDelegate {
    xdEntity.embeddedIntoDocument?.entity?.kt<Issue>()
  }
  override val embeddedIntoComments by readOnlyDelegate {
    // Comments the caller cannot access are filtered out, so this list can be shorter than the
    // stored links.
    xdEntity.embeddedIntoComments.toList().map { it.toKt<BaseIssueComment>() }.filter { it.canAccess() }
  }
  var base64Content by nullableDelegate<String?>(base64ContentFactory)
  override val url by readOnlyDelegate {
    // A removed attachment reports a null URL instead of a file link.
    if (removed) null else fileUrl(xdEntity)
  }

  var visibility by nullableDelegate<Visibility?>(visibilityFactory)
  var issue by directed(Issue::class.java)
  // Owning comment, resolved through the comment's "attachments" link
  var comment by nullableDelegate<BaseIssueComment?> {
    object : BidirFromManyWrapper<IssueAttachment, BaseIssueComment>(
        BaseIssueComment::class.java,
        "attachments",
        LinkMetaData(null, ChildLinkResourceFactory())
    ) {
      /**
       * The raw linked comment entity, if any, is converted to its Kotlin resource; an attachment
       * with no owning comment yields null.
       */
      override fun getValue(thisRef: IssueAttachment, property: KProperty<*>): BaseIssueComment? {
        return getRawValue(property, thisRef)?.toKt<BaseIssueComment>()
      }
    }
  }
  @RestInternal override val imageDimensions : ImageSupport.Dimension by readOnlyDelegate { imageSupport.getDimension(xdEntity) }

  @RestInternal
  val searchResults by readOnlyDelegate { findSearchResults() }

  override fun isAccessible(): Boolean =
    security.isAccessible(xdEntity, Operation.READ)

  override fun canUpdate(): Boolean = security.isAccessible(xdEntity, Operation.UPDATE)

  override fun canDelete(): Boolean = security.isAccessible(xdEntity, Operation.DELETE)

  override fun updateFrom(that: Entity) {
    // The base update runs first, so the attachment-specific copies below are applied on top of
    // it.
    super.updateFrom(that)
    if (that is IssueAttachment) {
      apply(that, IssueAttachment::name)
      apply(this, that, IssueAttachment::base64Content)
      apply(this, that, IssueAttachment::visibility)
      // The change check runs after all three copies, so resubmitting identical values leaves
      // updated at its old value.
      if (entity.hasChanges()) {
        updated = System.currentTimeMillis()
      }
    }
  }

  @get:JsonIgnore
  override val parts: List<Pair<IField, String?>> get() {
    // Each pair binds a search field bean to the text it indexes; recognizedText may be null,
    // which the String? pair type allows.
    return listOf<Pair<IField, String?>>(
        Pair(ServiceLocator.getBean("predefinedFieldAttachments") as IField, name),
        Pair(ServiceLocator.getBean("predefinedFieldAttachmentText") as IField, recognizedText)
    )
  }
}
