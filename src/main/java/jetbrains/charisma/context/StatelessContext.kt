/*
 * A Context that keeps no state: messages are only logged, transitions are dropped, no entity is a
 * new draft, and reset yields null.
 */
package jetbrains.charisma.context

import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.DummySecurityContext
import jetbrains.gap.resource.SecurityContext
import org.apache.commons.logging.LogFactory

open class StatelessContext : Context {

    override fun addMessage(message: String?, issue: Entity?) {
        message ?: return

        log.info(message)
    }

    override fun addSelectedTransition(transition: String, issue: Entity) {

    }

    override fun isNewDraft(issue: Entity) = false

    override val allDrafts: Set<Entity> get () {
        // Builds a new empty set on each read, so nothing added to it is kept.
        return mutableSetOf()
    }

    // always the dummy context; assigned values are ignored
    override var securityContext: SecurityContext?
        get() = DummySecurityContext
        set(value) {}

    /**
     * Null makes ContextProvider.resetContext clear the thread's context, which then falls back to
     * the default.
     */
    override fun reset(): Context? = null

    companion object {
        private val log = LogFactory.getLog(StatelessContext::class.java)
    }
}
