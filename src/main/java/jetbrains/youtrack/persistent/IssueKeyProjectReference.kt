/*
 * Exposes XdIssueKey.project as a Kotlin mutable property reference: get and set cast the untyped
 * receiver to XdIssueKey and forward to the link, while name, signature and owner describe the
 * property for reflection.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import jetbrains.youtrack.core.persistent.issue.XdIssueKey

internal object IssueKeyProjectReference : MutablePropertyReference1() {
    /**
     * A receiver or value of another type fails the cast with a ClassCastException.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as XdIssueKey).project = value as XdProject
    }

    override fun get(receiver: Any?): Any? {
        return (receiver as XdIssueKey).project
    }

    override val name: String get() = "project"

    override fun getSignature(): String {
        return "getProject()Ljetbrains/youtrack/core/persistent/issue/XdProject;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(XdIssueKey::class.java)
    }

}
