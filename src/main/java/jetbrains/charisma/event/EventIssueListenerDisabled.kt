package jetbrains.charisma.event

import jetbrains.youtrack.api.application.ThreadLocalToggle

/**
 * Keeps disabled state for event listener based on turn on/turn off calls. Uses flag for each thread to know event listener affects for given thread or not.
 */
internal class EventIssueListenerDisabled : ThreadLocalToggle {
    /**
     * Compared by identity, so only IGNORE_FLAG counts as disabled.
     */
    private val ignoreThreads = ThreadLocal<Any?>()
    override val isOn: Boolean
        get() = ignoreThreads.get() === IGNORE_FLAG

    override fun on() {
        ignoreThreads.set(IGNORE_FLAG)
    }

    /**
     * Removing the entry leaves nothing stored on threads that are reused.
     */
    override fun off() {
        ignoreThreads.remove()
    }

    companion object {
        private val IGNORE_FLAG = Any()
    }
}
