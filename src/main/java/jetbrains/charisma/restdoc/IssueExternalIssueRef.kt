/*
 * Read-only reference to an issue's external issue: get casts the receiver to Issue and returns
 * its externalIssue value unchanged.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.jvm.internal.PropertyReference1Impl

public object IssueExternalIssueRef : PropertyReference1Impl(Issue::class.java, "externalIssue", "getExternalIssue()Ljetbrains/charisma/persistent/ExternalIssue;", 0) {
    override fun get(receiver: Any?): Any? {
        return ((receiver as Issue).externalIssue)
    }
}
