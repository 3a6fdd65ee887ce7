/*
 * Wraps a Jersey event output so that a shared counter tracks open streams. afterInit adds one,
 * and the first failed write or close subtracts one.
 */
package jetbrains.charisma.eventSource

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import org.glassfish.jersey.media.sse.EventOutput
import org.glassfish.jersey.media.sse.OutboundEvent

class TrackedEventOutput(val counter: AtomicLong) : EventOutput() {
    private val closed = AtomicBoolean()

    fun afterInit() {
        counter.incrementAndGet()
    }

    override fun write(chunk: OutboundEvent) {
        try {
            super.write(chunk)
        } catch (t: Throwable) {
            ensureClosed()
            throw t
        }
    }

    override fun close() {
        try {
            super.close()
        } finally {
            // Runs in finally so the count drops even when the underlying close throws.
            ensureClosed()
        }
    }

    private fun ensureClosed() {
        // The compare-and-set makes a failed write followed by close, or repeated closes,
        // decrement the counter only once.
        if (closed.compareAndSet(false, true)) {
            counter.decrementAndGet()
        }
    }
}
