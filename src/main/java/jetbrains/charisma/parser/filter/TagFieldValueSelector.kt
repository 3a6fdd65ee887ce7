/*
 * Turns a tag name into a TagFieldValue at selection time for the logged-in user, and select
 * yields null when no tag is found.
 */
package jetbrains.charisma.parser.filter

import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.parser.api.IValueSelector
import jetbrains.youtrack.persistent.XdIssueTag

class TagFieldValueSelector(name: String, matchingStart: Int) : NullableFieldValue<XdIssueTag>(keyword = name, matchingStart = matchingStart), IValueSelector<TagFieldValue> {
    override fun select(): TagFieldValue? = issueTag?.let {
        TagFieldValue(it, matchingStart)
    }

    /**
     * Queried again on each access instead of being cached.
     */
    private val issueTag
        get() = XdIssueTag.find(loggedInUser, name ?: "")
}
