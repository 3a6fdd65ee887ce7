/*
 * Read-only reference to an issue's readable ID: get casts the receiver to Issue and reads its
 * idReadable property.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.jvm.internal.PropertyReference1Impl

public object IssueIdReadableRef : PropertyReference1Impl(Issue::class.java, "idReadable", "getIdReadable()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return ((receiver as Issue).idReadable)
    }
}
