/*
 * Read-only reference to an issue's links list: get casts the receiver to Issue and returns its
 * links.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.jvm.internal.PropertyReference1Impl

public object IssueLinksRef : PropertyReference1Impl(Issue::class.java, "links", "getLinks()Ljava/util/List;", 0) {
    override fun get(receiver: Any?): Any? {
        return ((receiver as Issue).links)
    }
}
