package jetbrains.charisma.persistent

import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.save
import jetbrains.youtrack.persistent.getDraftComment
import kotlin.reflect.KProperty

/**
 * The current user's draft comment on [issue]. Setting a draft updates the user's draft on the issue, or makes the
 * posted one (stored first) that draft; null deletes the draft.
 */
@Suppress("UNCHECKED_CAST")
class DraftCommentDelegate(private val issue: Issue, meta: PropertyMetaData<*, DraftIssueComment?>) :
    PropertyDelegate<Issue, DraftIssueComment?>(meta as PropertyMetaData<Issue, DraftIssueComment?>) {

    override fun getValue(thisRef: Issue, property: KProperty<*>): DraftIssueComment? {
        if (!thisRef.isBound) return super.getValue(thisRef, property)
        return loggedInUser.getDraftComment(issue.xdEntity)?.let { XodusDatabase.wrap(DraftIssueComment::class.java, it.entity) }
    }

    override fun setValue(thisRef: Issue, property: KProperty<*>, value: DraftIssueComment?) {
        if (!thisRef.isBound) return super.setValue(thisRef, property, value)
        if (value == null) {
            loggedInUser.getDraftComment(issue.xdEntity)?.delete()
        } else {
            // the user's draft is updated in place; a posted first draft is stored first
            getValue(thisRef, property)?.let { return it.updateFrom(value) }
            val draft = value.save()
            draft.xdEntity.issue = issue.xdEntity
            draft.xdEntity.owner = loggedInUser
        }
    }
}
