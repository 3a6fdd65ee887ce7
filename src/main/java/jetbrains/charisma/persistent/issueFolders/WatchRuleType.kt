/*
 * Wraps an optional RuleType for REST output, giving its name as id plus a display name and
 * description. Every getter needs type to be non-null, and isAccessible always returns true.
 */
package jetbrains.charisma.persistent.issueFolders

import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.youtrack.core.watch.RuleType

open class WatchRuleType(open val type: RuleType? = null)  : DelegateProvider<WatchRuleType>() {
    override val id: String
        get() = type!!.name
    open val name: String
        get() = type!!.getName()
    open val description: String
        get() = type!!.description

    override fun isAccessible(): Boolean {
        return true
    }

}
