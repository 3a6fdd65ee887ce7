/*
 * Keeps a per-thread on/off switch by storing a private sentinel object in a ThreadLocal.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.api.application.ThreadLocalToggle

internal class AutoWatchFlag : ThreadLocalToggle {
    private val ignoreFlag = Object()
    private val ignoreThreads = ThreadLocal<Object>()

    /**
     * Reads as on only when this thread holds this instance's sentinel; a cleared entry reads as
     * off.
     */
    override val isOn: Boolean
        get() = ignoreThreads.get() == ignoreFlag

    override fun on() {
        ignoreThreads.set(ignoreFlag)
    }

    override fun off() {
        // Removes the entry rather than storing null, so no value stays behind on pooled threads.
        ignoreThreads.remove()
    }
}
