/*
 * Collects deferred UI actions for each user and runs them in batches on the async UI job
 * processor. Callers add closures under a lock, keyed by user entity, and the bean container that
 * is current at the first add for that user is kept with them. A job that queues itself again
 * takes the whole map, then for each user restores that container, opens a transaction and runs
 * the actions with that user as the temporary server principal. Actions added during a run wait
 * for the next cycle.
 */
package jetbrains.charisma.persistent

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

import jetbrains.exodus.core.execution.Job
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.getPrincipalManager

import kotlinx.dnq.toXd
import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

import jetbrains.youtrack.spring.controller.BeanContainer
import jetbrains.youtrack.spring.controller.WebLocalScope

@LocalScoped
@Service("userUIActionsContainer")
class UserUIActionsContainer(@Autowired private val asyncUIJobProcessor: AsyncUIJobProcessor) : KLogging() {
    /**
     * For each user: the bean container captured with the first action, and the actions in the
     * order they were added. The job replaces this map rather than clearing it, so it is a var.
     */
    private var deferredActions = HashMap<Entity, Pair<BeanContainer, MutableList<() -> Unit>>>()
    /**
     * Guards both adding actions and the job's swap of the map.
     */
    private val lock = ReentrantLock()

    init {
        // Building the job queues it, which starts the cycle once per container instance.
        ExecuteActionsJob()
    }

    fun addAction(action: () -> Unit) = addActionBy(getLoggedInUser(), action)

    fun addActionBy(currentUser: Entity, action: () -> Unit) {
        lock.withLock {
            // Only the first action for a user records the container, and later actions reuse it.
            // For example, three actions added by one user before a cycle share one entry and run
            // in order in one transaction.
            val actions = deferredActions.getOrPut(currentUser) {
                Pair(WebLocalScope.getContainer(), ArrayList(4))
            }.second
            actions.add(action)
        }
    }

    fun addActionBy(currentUser: XdUser, action: () -> Unit) {
        addActionBy(currentUser.entity, action)
    }

    private inner class ExecuteActionsJob : Job() {
        init {
            queueThis()
        }

        override fun execute() {
            // we execute this job only after previous execution's cycle is over
            try {
                val actions: HashMap<Entity, Pair<BeanContainer, MutableList<() -> Unit>>>
                lock.withLock {
                    // The lock is held only for the swap, so new actions go into the fresh map
                    // while this batch runs.
                    actions = deferredActions
                    deferredActions = HashMap()
                }
                if (actions.isNotEmpty()) {
                    logger.debug("Processing user UI actions for ${actions.size}  users...")
                    // The thread's own container, if it has one, is remembered so the finally
                    // block below can put it back.
                    val oldContainer = WebLocalScope.getContainerDontCreate()
                    try {
                        for ((user, userActions) in actions) {
                            WebLocalScope.setLocalBeanContainer(userActions.first)
                            try {
                                // All of one user's actions share one transaction. If an action
                                // throws, that user's remaining actions are skipped, the error is
                                // logged, and the loop goes on to the next user.
                                transactional {
                                    val principalManager = getPrincipalManager()
                                    try {
                                        principalManager.setTemporaryServerPrincipal(user.toXd<XdUser>())
                                        for (userAction in userActions.second) {
                                            userAction.invoke()
                                        }
                                    } finally {
                                        // Unset in a finally block so that one user's principal
                                        // cannot carry over to the next user.
                                        principalManager.unsetTemporaryServerPrincipal()
                                    }
                                }
                            } catch (t: Throwable) {
                                logger.warn("Failed to execute user UI action", t)
                            } finally {
                                // Removed after each user so that the next user's actions never
                                // run under this container.
                                WebLocalScope.removeLocalBeanContainer()
                            }
                        }
                    } finally {
                        // Puts the thread's scope back as it was before the batch.
                        if (oldContainer != null) {
                            WebLocalScope.setLocalBeanContainer(oldContainer)
                        } else {
                            WebLocalScope.removeLocalBeanContainer()
                        }
                    }
                }
            } finally {
                // Queued again in a finally block, so an exception during processing does not end
                // the cycle.
                queueThis()
            }
        }

        private fun queueThis() {
            // The job is queued with a 3000 delay, so batches run at that interval.
            asyncUIJobProcessor.queueIn(this, 3000L)
        }
    }
}
