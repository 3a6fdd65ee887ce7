/*
 * Declares the per-thread request context, which collects entity messages, selected transitions
 * and drafts, and holds a replaceable security context.
 */
package jetbrains.charisma.context

import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.SecurityContext

interface Context {

    fun addMessage(message: String?, entity: Entity?)

    fun addSelectedTransition(transition: String, issue: Entity)

    fun isNewDraft(issue: Entity): Boolean

    val allDrafts: Set<Entity>

    var securityContext: SecurityContext?

    fun reset(): Context?

}
