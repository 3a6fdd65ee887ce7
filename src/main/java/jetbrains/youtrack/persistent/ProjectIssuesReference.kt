package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlin.jvm.internal.PropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Any receiver but an XdProject fails the cast in get.
 */
internal object ProjectIssuesReference : PropertyReference1() {
    override val name: String get() = "issues"

    override fun getSignature(): String {
        // The receiver is the first parameter because the extension getter is a static method on
        // the file facade.
        return "getIssues(Ljetbrains/youtrack/core/persistent/issue/XdProject;)Lkotlinx/dnq/query/XdMutableQuery;"
    }

    // The owner is the file facade that declares the issues extension, so it is looked up by name
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinPackage(Class.forName("jetbrains.youtrack.persistent.XdProjectExtKt"), "youtrack-application")
    }

    override fun get(receiver: Any?): Any? {
        return (receiver as XdProject).issues
    }

}
