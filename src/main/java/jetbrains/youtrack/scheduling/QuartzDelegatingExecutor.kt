/*
 * Adapts Executor and Spring's TaskExecutor by wrapping each runnable in a RunnableJob tied to the
 * quartz job processor.
 */
package jetbrains.youtrack.scheduling

import java.util.concurrent.Executor

import jetbrains.exodus.core.execution.RunnableJob

import org.springframework.core.task.TaskExecutor

class QuartzDelegatingExecutor : Executor, TaskExecutor {

   override fun execute(r: Runnable) {
        RunnableJob(quartzJobProcessor, r)
    }
}
