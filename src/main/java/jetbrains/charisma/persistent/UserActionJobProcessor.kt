/*
 * Runs queued background jobs one at a time on a single worker thread, started when the bean is
 * constructed and finished when it is destroyed.
 */
package jetbrains.charisma.persistent

import javax.annotation.PostConstruct
import javax.annotation.PreDestroy

import jetbrains.exodus.core.execution.JobProcessorExceptionHandler
import jetbrains.youtrack.core.annotations.LocalScoped

import mu.KLogging

import org.springframework.stereotype.Service

import webr.framework.controller.BeanContainerAwareSingleThreadDelegatingJobProcessor

/**
 * Runs the background jobs that user actions leave behind, one by one.
 */
@Service("userActionJobProcessor")
@LocalScoped
class UserActionJobProcessor : BeanContainerAwareSingleThreadDelegatingJobProcessor("UserActionJobProcessor") {
    companion object : KLogging()

    @PostConstruct
    fun init() {
        /**
         * The handler is set before start() so that it is already in place when the first job
         * runs; it logs each job's failure as an error.
         */
        exceptionHandler = JobProcessorExceptionHandler { _, _, t -> logger.error("Exception in UserActionJobProcessor", t) }
        start()
    }

    @PreDestroy
    fun destroy() = finish()
}
