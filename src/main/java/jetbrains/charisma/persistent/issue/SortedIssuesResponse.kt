/*
 * Wraps the issue tree and its size for JSON, hiding the constructor fields and exposing them
 * through tree and count.
 */
package jetbrains.charisma.persistent.issue

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.youtrack.gaprest.util.SingletonEntity

open class SortedIssuesResponse(
        @get:JsonIgnore val _tree: List<IssueNode> = emptyList(),
        @get:JsonIgnore val _count: Int = 0
) : SingletonEntity() {

    open val tree: List<IssueNode> get() = _tree
    open val count: Int get() = _count

}
