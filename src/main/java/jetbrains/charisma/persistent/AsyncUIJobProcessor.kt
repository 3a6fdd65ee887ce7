/*
 * Runs UI-related background jobs on one single-threaded delegating job processor. The container
 * starts it after construction and stops it on destruction. Any exception a job throws is logged.
 */
package jetbrains.charisma.persistent

import javax.annotation.PostConstruct
import javax.annotation.PreDestroy

import jetbrains.exodus.core.execution.JobProcessorExceptionHandler
import jetbrains.exodus.core.execution.LatchJob
import jetbrains.exodus.core.execution.ThreadJobProcessor
import jetbrains.youtrack.core.annotations.LocalScoped

import mu.KLogging

import org.springframework.stereotype.Service

import webr.framework.controller.BeanContainerAwareSingleThreadDelegatingJobProcessor

@Service("asyncUIJobProcessor")
@LocalScoped
class AsyncUIJobProcessor : BeanContainerAwareSingleThreadDelegatingJobProcessor("AsyncUIJobProcessor") {
    companion object: KLogging()

    @PostConstruct
    fun init() {
        /**
         * The handler has to be set before start so that failures in the first queued jobs are
         * already logged.
         */
        exceptionHandler = JobProcessorExceptionHandler({ _, _, t -> logger.error("Exception in AsyncUIJobProcessor", t) })
        start()
    }

    @PreDestroy
    override fun finish() {
        // The getAndSet makes the shutdown body run at most once, and only for a processor that
        // was started.
        if (started.get() && !finished.getAndSet(true)) {
            // When the current job belongs to this processor, a latch job that only releases
            // itself is put on the delegate thread, with a wait bounded by the 100 timeout.
            if (currentJob?.processor == this) {
                (delegate as ThreadJobProcessor).waitForLatchJob(object : LatchJob() {
                    override fun execute() {
                        release()
                    }
                }, 100L)
            }
            // Dropping the handler and clearing the started flag leaves the processor in its
            // stopped state.
            exceptionHandler = null
            started.set(false)
        }
    }
}
