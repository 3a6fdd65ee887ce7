package jetbrains.charisma.persistent.issue

import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.persistent.attachment.Base64Attach

import kotlin.reflect.KProperty

/**
 * Reads and writes the attachment content as a base64 string; a value that can't be parsed clears the content.
 */
class Base64ContentDelegate(metaData: PropertyMetaData<IssueAttachment, String?>) : PropertyDelegate<IssueAttachment, String?>(metaData) {
  /**
   * Rebuilt from the entity on every read; null when no Base64Attach comes back for it.
   */
  override fun getValue(thisRef: IssueAttachment, property: KProperty<*>): String? {
    return Base64Attach.createFromIssueAttachment(thisRef.xdEntity)?.toBase64String()
  }

  override fun setValue(thisRef: IssueAttachment, property: KProperty<*>, value: String?) {
    val base64Attach = Base64Attach.createFromString(value)
    // No error is raised: a null parse result erases the existing content instead of keeping it.
    if (base64Attach == null) {
      thisRef.xdEntity.content = null
    } else {
      thisRef.xdEntity.updateFromBase64(base64Attach)
    }
  }
}
