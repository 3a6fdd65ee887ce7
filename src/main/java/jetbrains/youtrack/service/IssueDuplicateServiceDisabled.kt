/*
 * Keeps a per-thread flag that reports duplicate processing as switched off. on() stores true in a
 * ThreadLocal and off() removes the entry, so isOn is true only between on() and off() on the same
 * thread.
 */
package jetbrains.youtrack.service

import jetbrains.youtrack.api.application.ThreadLocalToggle

/**
 * Thread-local toggle that switches off issue duplicate processing for the current thread while it is on.
 */
internal class IssueDuplicateServiceDisabled : ThreadLocalToggle {
    private val disableDuplicateProcessing: ThreadLocal<Boolean> = ThreadLocal()
    override val isOn: Boolean
        get() = !isDuplicatesProcessingEnabled
    override fun on() {
        setDuplicatesProcessingEnabled(false)
    }

    override fun off() {
        setDuplicatesProcessingEnabled(true)
    }
    
    private val isDuplicatesProcessingEnabled: Boolean
        get() {
            val disableDuplicateProcessing = disableDuplicateProcessing.get()
            // A missing entry counts as enabled, so a thread that never called on() sees isOn as
            // false.
            return disableDuplicateProcessing == null || !disableDuplicateProcessing
        }

    private fun setDuplicatesProcessingEnabled(value: Boolean) {
        if (value) {
            disableDuplicateProcessing.remove()
        } else {
            disableDuplicateProcessing.set(true)
        }
    }
}
