/*
 * Serves a GET endpoint that turns a REST type id into the id the persistent store uses for the
 * entity type behind it. The id is first resolved to a class, and only classes assignable to
 * DatabaseEntity get further. For those, the declared type of their "xdEntity" property gives the
 * persistent class, whose store type id is returned in a descriptor. Unknown ids and other classes
 * answer 404, and a known persistent class without an entity type answers 400.
 */
package jetbrains.charisma.service

import javax.ws.rs.BadRequestException
import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.PathParam

import jetbrains.gap.resource.Resource
import jetbrains.gap.resource.pojo.EntityTypeResolver
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KClass
import kotlin.reflect.full.declaredMemberProperties

import kotlinx.dnq.XdEntity
import kotlinx.dnq.util.getEntityType

import org.springframework.stereotype.Component

@Component
@Path("entityTypeAware")
open class EntityTypeAwareResource : Resource<EntityTypeDescriptor> {
    @Path("{typeName}")
    @GET
    fun getTypeDescriptor(@PathParam("typeName") typeId: String): EntityTypeDescriptor {
        val entityType = EntityTypeResolver.getClassForId(typeId)
                ?: throw NotFoundException()
        if (DatabaseEntity::class.java.isAssignableFrom(entityType)) {
            // the backing persistent class is the declared type of the "xdEntity" property
            val property = entityType.kotlin.declaredMemberProperties.firstOrNull { it.name == "xdEntity" }
            val xdClass = property?.returnType?.classifier
            // The base XdEntity type names no concrete persistent class, so it falls through to
            // the 404 below, just like a class with no such property.
            if (xdClass is KClass<*> && xdClass != XdEntity::class) {
                val dbType = getEntityType(xdClass)
                if (dbType != null) {
                    val type = dbType.entityType
                    if (type != null) {
                        val persistentTypeId = persistentEntityStore.getEntityTypeId(type).toString()
                        return EntityTypeDescriptor(typeId).apply {
                            this.persistentTypeId = persistentTypeId
                        }
                    }
                }
                // Reached when the concrete class has no registered entity type or type name.
                throw BadRequestException()
            }
        }
        throw NotFoundException()
    }
}
