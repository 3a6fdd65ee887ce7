package jetbrains.charisma.main

import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.issueFolders.IssuesFoldersResource
import jetbrains.gap.resource.components.ReadEntityComponent
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.util.findEntityById
import jetbrains.youtrack.gaprest.db.util.findSecured
import javax.ws.rs.NotFoundException
import kotlin.reflect.KClass

/** A stored Long property that may be unset. */
fun long_nullable(): PropertyDelegate<Any?, Long?> = nullableDelegate<Long>()

/** The stored entity of this class with [id], or null. */
fun <T : DatabaseEntity> KClass<T>.findById(id: String): T? = findEntityById(java, id)

@JvmName("findByIdOf")
fun <T : DatabaseEntity> findById(cls: KClass<T>, id: String): T? = cls.findById(id)

/** The stored entity this request body names, or null when there is none the current user may read. */
fun <T : DatabaseEntity> T.findSecuredOrNull(): T? = try {
    findSecured()
} catch (e: NotFoundException) {
    null
}

/** The folder with [id] as this resource serves it; 404 when there is none the current user may read. */
fun IssuesFoldersResource.getEntityById(id: String): IssueFolder =
    (getElementById(id) as ReadEntityComponent<*>).doGet() as IssueFolder
