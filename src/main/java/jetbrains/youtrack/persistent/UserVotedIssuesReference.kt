package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.user.XdUser
import kotlin.jvm.internal.PropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal object UserVotedIssuesReference : PropertyReference1() {
    override fun get(receiver: Any?): Any? {
        // Any receiver but an XdUser fails the cast.
        return (receiver as XdUser).votedIssues
    }

    override val name: String get() = "votedIssues"

    override fun getSignature(): String {
        // The XdUser receiver is the first parameter because votedIssues is an extension getter, a
        // static method on the file facade.
        return "getVotedIssues(Ljetbrains/youtrack/core/persistent/user/XdUser;)Lkotlinx/dnq/query/XdMutableQuery;"
    }

    // The owner is the file facade that declares the votedIssues extension, so it is looked up by name
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinPackage(Class.forName("jetbrains.youtrack.persistent.XdUserExtKt"), "youtrack-application")
    }

}
