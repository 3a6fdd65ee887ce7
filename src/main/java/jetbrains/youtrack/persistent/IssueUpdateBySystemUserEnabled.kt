/*
 * Holds a per-thread boolean, false by default, which on sets and off removes, so each thread sees
 * only its own setting.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.api.application.ThreadLocalToggle

object IssueUpdateBySystemUserEnabled : ThreadLocalToggle {

    private val enableUpdateBySystemUser = ThreadLocal.withInitial { false }

    override val isOn: Boolean get() {
        return enableUpdateBySystemUser.get()
    }

    override fun on() {
        enableUpdateBySystemUser.set(true)
    }

    override fun off() {
        enableUpdateBySystemUser.remove()
    }
}
