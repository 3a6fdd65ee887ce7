/*
 * Read-only reference to an issue's draft flag: get casts the receiver to Issue and returns the
 * Boolean boxed as Any.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.jvm.internal.PropertyReference1Impl

public object IssueIsDraftRef : PropertyReference1Impl(Issue::class.java, "isDraft", "isDraft()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return ((receiver as Issue).isDraft)
    }
}
