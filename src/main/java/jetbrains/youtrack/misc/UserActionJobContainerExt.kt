/*
 * These are Kotlin-friendly wrappers over UserActionJobContainer that accept an XdEntity and a
 * lambda. Each one unwraps them into the underlying Entity and a Runnable, then delegates to the
 * matching container method.
 */
package jetbrains.youtrack.misc

import jetbrains.charisma.persistent.UserActionJobContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import java.util.UUID

fun UserActionJobContainer.submitJobIfAbsent(name: String, xdEntity: XdEntity, action: () -> Unit) {
    getOrCreateJob(Runnable(action), name, xdEntity.entity)
}

fun UserActionJobContainer.hasUnfinishedJobs(xdEntity: XdEntity) = hasNotFinishedJobForEntity(xdEntity.entity)

/**
 * Appending a random UUID gives each call its own job name, so two calls with the same name never
 * share a name when passed to submitJobIfAbsent.
 */
fun UserActionJobContainer.submitJob(name: String, xdEntity: XdEntity, action: () -> Unit) {
    submitJobIfAbsent("$name-${UUID.randomUUID()}", xdEntity, action)
}

fun UserActionJobContainer.submitJobIfAbsent(delay: Long, name: String, xdEntity: XdEntity, action: () -> Unit) {
    getOrCreateJobWithDelay(Runnable(action), name, delay, xdEntity.entity)
}

fun UserActionJobContainer.submitOrReplaceTransactionalSafeJob(user: XdUser, name: String, xdEntity: XdEntity, action: () -> Unit) {
    addOrReplaceTransactionSafeSilentTransactionalJobOnBehalfOf(user.entity, Runnable(action), name, xdEntity.entity)
}
