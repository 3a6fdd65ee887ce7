/*
 * Bridges Quartz firings to the application's job processors. A job is registered with a data map
 * that holds a processor, a prototype and an execution context. On each firing, doRun reads these
 * three back, creates a new job from the prototype and submits it to the processor. The local and
 * global variants differ only in which context they capture and which processor type they accept.
 */
package jetbrains.youtrack.scheduling

import jetbrains.youtrack.core.job.AbstractJob
import jetbrains.youtrack.core.job.GlobalJob
import jetbrains.youtrack.core.job.GlobalJobProcessor
import jetbrains.youtrack.core.job.JobProcessor
import jetbrains.youtrack.core.job.LocalJob
import jetbrains.youtrack.core.job.LocalJobProcessor
import jetbrains.youtrack.core.job.context.ExecutionContext
import jetbrains.youtrack.core.job.context.ExecutionContexts
import org.knowm.sundial.Job
import org.quartz.builders.JobBuilder
import org.quartz.jobs.JobDataMap

class QuartzDelegatingJob : Job() {


    override fun doRun() {
        // These typed reads rely on the data map having been built by createDataMap under the keys
        // below.
        val executionContext: ExecutionContext = jobContext[EXECUTION_CONTEXT]
        val processor: JobProcessor<AbstractJob> = jobContext[JOB_PROCESSOR]
        val jobPrototype: JobPrototype<AbstractJob> = jobContext[JOB_PROTOTYPE]
        executionContext.apply {
            // The prototype itself is never submitted; every firing submits a new instance.
            val job = jobPrototype.createNew()
            processor.submit(job)
        }

    }

    companion object {
        private const val EXECUTION_CONTEXT: String = "EXECUTION_CONTEXT"

        private const val JOB_PROTOTYPE: String = "JOB_PROTOTYPE"

        private const val JOB_PROCESSOR: String = "JOB_PROCESSOR"


        /**
         * Returns a builder already bound to QuartzDelegatingJob and its data; the caller still
         * sets identity and trigger.
         */
        fun <T : LocalJob> withLocalJobProcessor(processor: LocalJobProcessor<in T>, prototype: JobPrototype<out T>): JobBuilder {
            val dataMap = createLocalDataMap(processor, prototype)
            return createJobBuilder(dataMap)
        }

        fun <T : GlobalJob> withGlobalJobProcessor(processor: GlobalJobProcessor<in T>, prototype: JobPrototype<out T>): JobBuilder {
            val dataMap = createGlobalDataMap(processor, prototype)
            return createJobBuilder(dataMap)
        }

        private fun createJobBuilder(dataMap: JobDataMap): JobBuilder {
            // QuartzDelegatingJob is the only job class that RestrictedQuartzScheduler accepts.
            return JobBuilder.newJobBuilder(QuartzDelegatingJob::class.java).usingJobData(dataMap)
        }

        fun <T : LocalJob> createLocalDataMap(processor: LocalJobProcessor<in T>, prototype: JobPrototype<out T>): JobDataMap {
            // The context is captured when the map is built, on the registering thread, not when
            // the job fires.
            val context: ExecutionContext = ExecutionContexts.captureLocal()
            return createDataMap(processor, prototype, context)
        }

        fun <T : GlobalJob> createGlobalDataMap(processor: GlobalJobProcessor<in T>, prototype: JobPrototype<out T>): JobDataMap {
            val context: ExecutionContext = ExecutionContexts.captureGlobal()
            return createDataMap(processor, prototype, context)
        }

        /**
         * All three entries are required; doRun reads each one back on every firing.
         */
        private fun <T : AbstractJob> createDataMap(processor: JobProcessor<in T>, prototype: JobPrototype<out T>, context: ExecutionContext): JobDataMap {
            val map = JobDataMap()
            map[JOB_PROCESSOR] = processor
            map[JOB_PROTOTYPE] = prototype
            map[EXECUTION_CONTEXT] = context
            return map
        }

    }


}
