// Stand-in for the sign-in service client's change listener (jetbrains.jetpass.dao.api.Listener).
package jetbrains.jetpass.dao.api

import jetbrains.jetpass.api.event.Event

interface Listener<T> {
    fun added(event: Event)
    fun removed(event: Event)
    fun updated(event: Event)
}
