/*
 * Reacts to changes of persisted user job entities: when one is added, its runnable job goes to
 * the processor bean. When one's state becomes CANCELLED, the matching running job is cancelled.
 */
package jetbrains.charisma.executor

import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.api.executor.XdUserJobState
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Service

@Service
class PersistentUserJobsXdListener : SelfRegisteredXdListener<XdUserJob>() {
    private fun getJobProcessor(): PersistentUserActionJobProcessor {
        with(PersistentUserActionJobProcessor::class.java.simpleName) {
            // Lowercases the first letter to get the bean name, e.g.
            // PersistentUserActionJobProcessor becomes persistentUserActionJobProcessor.
            val xmlName = this.replaceFirst(this[0], (this[0].lowercase())[0])
            return ServiceLocator.getBean(xmlName) as PersistentUserActionJobProcessor
        }
    }

    override fun addedSync(added: XdUserJob) {
        // An entity with no runnable job is ignored.
        val job = added.getJob() ?: return

        getJobProcessor().submit(job)
    }

    override fun updatedSync(old: XdUserJob, current: XdUserJob) {
        if (current.state == XdUserJobState.CANCELLED) {
            getJobProcessor().getJob(current.jobId)?.cancel()
        }
    }
}
