/*
 * Keeps at most one background thread that opens an environment transaction and holds it until
 * stop() is called, which, as the thread's name says, keeps files from being deleted meanwhile.
 */
package jetbrains.charisma.maintenance

import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicReference

import jetbrains.exodus.env.Environment
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.persistentEntityStore

import org.springframework.stereotype.Component

@Component("gcTransaction")
@LocalScoped
class GcTransaction {

    private val thread = AtomicReference<MyThread>()

    fun start(): Boolean {
        if (thread.get() == null) {
            val environment: Environment = persistentEntityStore.environment
            val t = MyThread(environment, Semaphore(0))
            // compareAndSet lets only one caller install its thread; a caller that loses the race
            // never starts its thread, and start() returns false.
            if (thread.compareAndSet(null, t)) {
                t.start()
                return true
            }
        }
        return false
    }

    fun stop(): Boolean {
        val t = thread.get()
        if (t != null && thread.compareAndSet(t, null)) {
            t.sema.release()
            return true
        }
        return false
    }

    private class MyThread(environment: Environment, val sema: Semaphore) : Thread({
        val txn = environment.beginTransaction()
        try {
            // Blocks on the zero-permit semaphore until stop() releases it; the finally block
            // aborts the transaction on every exit, including interruption.
            sema.acquire()
        } catch (ie: InterruptedException) {
            Thread.currentThread().interrupt()
            ie.printStackTrace()
        } finally {
            txn.abort()
        }
    }, "Thread with transaction preventing files from being deleted")
}
