/*
 * Read-write reference to an issue's description. Both get and set cast the receiver to Issue and
 * forward to its property, so a non-Issue receiver or a non-String value throws
 * ClassCastException.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.jvm.internal.MutablePropertyReference1Impl

public object IssueDescriptionRef : MutablePropertyReference1Impl(Issue::class.java, "description", "getDescription()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return ((receiver as Issue).description)
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as Issue).description = (value as String?)
    }
}
