/*
 * Read-write reference to an issue's numberInProject, which is stored as a Long.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.jvm.internal.MutablePropertyReference1Impl

public object IssueNumberInProjectRef : MutablePropertyReference1Impl(Issue::class.java, "numberInProject", "getNumberInProject()J", 0) {
    override fun get(receiver: Any?): Any? {
        return ((receiver as Issue).numberInProject)
    }

    /**
     * Because set accepts any Number and calls toLong, an Int 5 becomes 5L and a fraction is
     * truncated, so 5.9 becomes 5.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Issue).numberInProject = ((value as Number).toLong())
    }
}
