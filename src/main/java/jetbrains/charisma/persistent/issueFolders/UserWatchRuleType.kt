package jetbrains.charisma.persistent.issueFolders

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.watch.RuleType
import jetbrains.youtrack.persistent.XdWatchFolder

/**
 * A notification rule type of a folder, as one user's watch rule offers it.
 */
open class UserWatchRuleType(
        @get:JsonIgnore open val user: XdUser? = null,
        @get:JsonIgnore open val folder: XdWatchFolder? = null,
        type: RuleType? = null
) : WatchRuleType(type)
