package jetbrains.youtrack.api.misc

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.spring.runtime.ServiceLocator

interface PersistentFileService {
    /**
     * A signed link to the file; a link for a workflow is absolute and lives longer.
     */
    fun urlOf(file: Entity, fromWorkflow: Boolean): String
}

interface IPersistentFileService {
    fun urlOf(file: XdPersistentFile, isLocal: Boolean, duration: SignatureDuration): String
}

val persistentFileService: IPersistentFileService
    get() = ServiceLocator.getBean("persistentFileService") as IPersistentFileService

/**
 * A signed link to the file, relative to the application inside a REST request.
 */
fun fileUrl(file: XdPersistentFile): String = persistentFileService.urlOf(file, true, SignatureDuration.WEB)
