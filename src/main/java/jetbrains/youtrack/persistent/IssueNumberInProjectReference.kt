/*
 * Exposes XdIssue.numberInProject as a Kotlin mutable property reference, casting the untyped
 * receiver before reading or writing the stored long.
 */
package jetbrains.youtrack.persistent

import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue

internal object IssueNumberInProjectReference : MutablePropertyReference1() {
    /**
     * Any Number is accepted through toLong, so an Int 7 stores 7L and a Double 7.9 stores 7.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as XdIssue).numberInProject = (value as Number).toLong()
    }

    override fun get(receiver: Any?): Any? {
        return (receiver as XdIssue).numberInProject
    }

    override val name: String get() = "numberInProject"

    override fun getSignature(): String {
        // J is the JVM descriptor for a long return.
        return "getNumberInProject()J"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(XdIssue::class.java)
    }

}
