/*
 * Registers the reactions property as an extension on both issue comments and issues, so the
 * entity model includes reactions for each type.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlin.reflect.KProperty1
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdModelPlugin
import org.springframework.stereotype.Component

@Component("reactionsModelPlugin")
class ReactionsModelPlugin : XdModelPlugin {

    override val typeExtensions: List<KProperty1<out XdEntity, *>>
        get() = listOf(XdIssueComment::reactions, XdIssue::reactions)
}
