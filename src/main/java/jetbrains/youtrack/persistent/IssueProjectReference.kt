/*
 * Exposes XdIssue.project as a Kotlin mutable property reference, casting the untyped receiver to
 * XdIssue before reading or writing the project link.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue

internal object IssueProjectReference : MutablePropertyReference1() {
    /**
     * A value of any other type than XdProject fails the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as XdIssue).project = value as XdProject
    }

    /**
     * A receiver that is not an XdIssue fails the cast.
     */
    override fun get(receiver: Any?): Any? {
        return (receiver as XdIssue).project
    }

    override val name: String get() = "project"

    /**
     * The descriptor names a getter with no arguments returning XdProject, which matches a member
     * property rather than an extension.
     */
    override fun getSignature(): String {
        return "getProject()Ljetbrains/youtrack/core/persistent/issue/XdProject;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(XdIssue::class.java)
    }

}
