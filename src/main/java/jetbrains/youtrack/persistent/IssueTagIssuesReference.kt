/*
 * Exposes XdIssueTag.issues as a read-only Kotlin property reference: get casts the receiver and
 * returns its mutable query, and the descriptor and owner describe the getter for reflection.
 */
package jetbrains.youtrack.persistent

import kotlin.jvm.internal.PropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal object IssueTagIssuesReference : PropertyReference1() {
    override fun get(receiver: Any?): Any? {
        return (receiver as XdIssueTag).issues
    }

    override val name: String get() = "issues"

    override fun getSignature(): String {
        return "getIssues()Lkotlinx/dnq/query/XdMutableQuery;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(XdIssueTag::class.java)
    }

}
