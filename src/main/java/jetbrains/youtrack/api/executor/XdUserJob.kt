package jetbrains.youtrack.api.executor

import java.util.UUID
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUserOrNull
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdStringProp

/**
 * A background job a user started, stored so that the admin/jobs resource shows it and an
 * unfinished one runs again after a restart. Subclasses hold the job's data and build the
 * runnable job from it.
 */
abstract class XdUserJob(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdUserJob>("UserJob", TransientStoreContainer) {
        /**
         * Sets the fields every new job starts with; the name follows in onCreate, once the
         * subclass fields are set.
         */
        fun doInit(job: XdUserJob) {
            job.author = loggedInUserOrNull
            job.created = System.currentTimeMillis()
            job.uuid = UUID.randomUUID().toString()
            job.state = XdUserJobState.PENDING
        }
    }

    var author by xdLink0_1(XdUser)
    var created by xdLongProp()
    var name by xdStringProp()
    var uuid by xdStringProp()
    var state by xdLink0_1(XdUserJobState)
    var status by xdStringProp()

    /**
     * The key the job runs under in its processor.
     */
    val jobId: String get() = uuid ?: xdId

    open fun getRunAs(): XdUser? = author

    abstract fun getJob(): PersistentUserActionJob<*>?

    abstract fun generateName(): String

    open fun onCreate() {
        name = generateName()
    }
}
