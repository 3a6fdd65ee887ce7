// Stand-in for the outside REST resource framework jetbrains.gap (JSON of entities over Jackson, Jersey registration).
package jetbrains.gap.resource.json

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.core.JsonGenerator
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.concurrent.ConcurrentHashMap
import javax.ws.rs.Consumes
import javax.ws.rs.Produces
import javax.ws.rs.core.Context
import javax.ws.rs.core.Feature
import javax.ws.rs.core.FeatureContext
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.MultivaluedMap
import javax.ws.rs.core.UriInfo
import javax.ws.rs.ext.MessageBodyReader
import javax.ws.rs.ext.MessageBodyWriter
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.SecurityContext
import jetbrains.gap.resource.SecurityContextProviderEntity
import jetbrains.gap.resource.delegateOf
import jetbrains.gap.resource.error.ApiErrorMapper
import jetbrains.gap.resource.metadata.BaseReadOnlyDelegate
import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.pojo.CustomTypeResolverHeaderFilter
import jetbrains.gap.resource.pojo.EntityTypeResolver
import jetbrains.gap.resource.pojo.PojoEntity
import jetbrains.gap.resource.pojo.bind
import jetbrains.gap.resource.pojo.gapMapper
import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter

/** A `fields` selection: `id,name,project(id,shortName)`; null children mean "id only". */
class Fields(val children: Map<String, Fields?>) {
    companion object {
        val ID_ONLY = Fields(mapOf("id" to null))

        fun parse(text: String?): Fields? {
            if (text.isNullOrBlank()) return null
            var pos = 0
            fun list(): Fields {
                val map = LinkedHashMap<String, Fields?>()
                while (pos < text.length && text[pos] != ')') {
                    val start = pos
                    while (pos < text.length && text[pos] !in ",()") pos++
                    val name = text.substring(start, pos).trim()
                    var sub: Fields? = null
                    if (pos < text.length && text[pos] == '(') { pos++; sub = list(); if (pos < text.length) pos++ }
                    if (name.isNotEmpty()) map[name] = sub
                    if (pos < text.length && text[pos] == ',') pos++
                }
                return Fields(map)
            }
            return list()
        }
    }
}

/** Writes entities (and collections of them) as JSON of the properties that `fields` selects, with `$type`. */
class EntityJsonWriter(private val fields: Fields?) {
    private val properties = ConcurrentHashMap<KClass<*>, List<KProperty1<Any, Any?>>>()

    @Suppress("UNCHECKED_CAST")
    private fun propertiesOf(cls: KClass<*>): List<KProperty1<Any, Any?>> = properties.getOrPut(cls) {
        cls.memberProperties.filter { p ->
            p.visibility == kotlin.reflect.KVisibility.PUBLIC && p.annotations.none { it is JsonIgnore } &&
                p.javaGetter?.isAnnotationPresent(JsonIgnore::class.java) != true &&
                p.javaField?.isAnnotationPresent(JsonIgnore::class.java) != true
        }.map { it as KProperty1<Any, Any?> }
    }

    /** Members written as functions, `getX()`, by the field name they stand for, `x`. */
    private val functions = ConcurrentHashMap<KClass<*>, Map<String, KFunction<*>>>()

    private fun functionsOf(cls: KClass<*>): Map<String, KFunction<*>> = functions.getOrPut(cls) {
        cls.memberFunctions.filter { f ->
            f.visibility == kotlin.reflect.KVisibility.PUBLIC && f.parameters.size == 1 && f.name.length > 3 && f.name.startsWith("get") &&
                f.annotations.none { it is JsonIgnore }
        }.associateBy { it.name.substring(3).replaceFirstChar { c -> c.lowercaseChar() } }
    }

    fun write(gen: JsonGenerator, value: Any?) = writeValue(gen, value, fields ?: Fields.ID_ONLY)

    private fun writeValue(gen: JsonGenerator, value: Any?, selection: Fields?) {
        when (value) {
            null, Unit -> gen.writeNull()
            is Entity -> if (value.isAccessible()) writeEntity(gen, value, selection ?: Fields.ID_ONLY) else gen.writeNull()
            is Map<*, *> -> { gen.writeStartObject(); value.forEach { (k, v) -> gen.writeFieldName(k.toString()); writeValue(gen, v, selection) }; gen.writeEndObject() }
            is Iterable<*> -> writeArray(gen, value.asSequence(), selection)
            is Sequence<*> -> writeArray(gen, value, selection)
            is Array<*> -> writeArray(gen, value.asSequence(), selection)
            else -> gapMapper.writeValue(gen, value)
        }
    }

    private fun writeArray(gen: JsonGenerator, values: Sequence<*>, selection: Fields?) {
        gen.writeStartArray()
        values.filter { (it as? Entity)?.isAccessible() ?: true }.forEach { writeValue(gen, it, selection) }
        gen.writeEndArray()
    }

    @Suppress("UNCHECKED_CAST")
    private fun writeEntity(gen: JsonGenerator, entity: Entity, selection: Fields) {
        val previous = (entity as? SecurityContextProviderEntity)?.let { val p = SecurityContext.current; SecurityContext.current = it.provideContext(); p }
        try {
            gen.writeStartObject()
            val props = propertiesOf(entity::class).associateBy { it.name }
            for ((name, sub) in selection.children) {
                if (name == "\$type") continue
                if (entity is PojoEntity) { if (entity.hasPojoValue(name)) { gen.writeFieldName(name); writeValue(gen, entity.getPojoValue(name), sub) }; continue }
                val property = props[name]
                var value = if (property != null) property.get(entity) else (functionsOf(entity::class)[name] ?: continue).call(entity)
                val filter: ((Any?, Any?) -> Boolean)? = when (val d = property?.let { delegateOf(entity, it) }) {
                    is PropertyDelegate<*, *> -> d.meta.filter as ((Any?, Any?) -> Boolean)?
                    is LinkDelegate<*, *> -> d.meta.filter as ((Any?, Any?) -> Boolean)?
                    is BaseReadOnlyDelegate<*, *> -> d.filterFn as ((Any?, Any?) -> Boolean)?
                    else -> null
                }
                // a filter is asked about each element of a collection, else about the value
                if (filter != null && value is Iterable<*>) value = value.filter { filter(entity, it) }
                else if (filter != null && !filter(entity, value)) continue
                gen.writeFieldName(name)
                writeValue(gen, value, sub)
            }
            val cls = if (entity is PojoEntity) (entity.typeClass ?: entity.javaClass) else entity.javaClass
            gen.writeStringField("\$type", if (CustomTypeResolverHeaderFilter.fullTypeNames.get()) cls.name else EntityTypeResolver.getTypeId(cls))
            gen.writeEndObject()
        } finally {
            if (previous != null) SecurityContext.current = previous
        }
    }
}

private fun isEntityType(type: Class<*>, genericType: Type?): Boolean {
    if (Entity::class.java.isAssignableFrom(type)) return true
    if (!Collection::class.java.isAssignableFrom(type) && !Sequence::class.java.isAssignableFrom(type)) return false
    return elementClass(genericType)?.let { Entity::class.java.isAssignableFrom(it) } ?: false
}

private fun elementClass(genericType: Type?): Class<*>? {
    var arg = (genericType as? ParameterizedType)?.actualTypeArguments?.firstOrNull() ?: return null
    if (arg is WildcardType) arg = arg.upperBounds.firstOrNull() ?: return null
    return when (arg) { is Class<*> -> arg; is ParameterizedType -> arg.rawType as? Class<*>; else -> null }
}

/** JSON reader and writer of entities for Jersey. */
@Produces(MediaType.APPLICATION_JSON, MediaType.WILDCARD)
@Consumes(MediaType.APPLICATION_JSON, MediaType.WILDCARD)
class EntityJsonProvider : MessageBodyWriter<Any>, MessageBodyReader<Any> {
    @Context
    private var uriInfo: UriInfo? = null

    override fun isWriteable(type: Class<*>, genericType: Type?, annotations: Array<out Annotation>?, mediaType: MediaType?): Boolean =
        type != String::class.java && !java.io.InputStream::class.java.isAssignableFrom(type) &&
            !javax.ws.rs.core.StreamingOutput::class.java.isAssignableFrom(type) && type != ByteArray::class.java &&
            !java.io.File::class.java.isAssignableFrom(type)

    override fun writeTo(value: Any, type: Class<*>, genericType: Type?, annotations: Array<out Annotation>?, mediaType: MediaType?,
                         headers: MultivaluedMap<String, Any>, out: OutputStream) {
        val gen = gapMapper.factory.createGenerator(out)
        gen.codec = gapMapper
        EntityJsonWriter(Fields.parse(uriInfo?.queryParameters?.getFirst("fields"))).write(gen, value)
        gen.flush()
    }

    /** Entities, and in JSON the application's other values (not those of the platform, as strings and streams). */
    override fun isReadable(type: Class<*>, genericType: Type?, annotations: Array<out Annotation>?, mediaType: MediaType?): Boolean =
        isEntityType(type, genericType) || mediaType?.isCompatible(MediaType.APPLICATION_JSON_TYPE) == true &&
            !type.isPrimitive && !type.isArray && type.name.substringBefore('.') !in setOf("java", "javax", "kotlin", "org")

    override fun readFrom(type: Class<Any>, genericType: Type?, annotations: Array<out Annotation>?, mediaType: MediaType?,
                          headers: MultivaluedMap<String, String>, input: InputStream): Any? {
        val node = gapMapper.readTree(input) ?: return null
        if (node.isMissingNode || node.isNull) return null
        if (Entity::class.java.isAssignableFrom(type)) return bind(node, type)
        if (!isEntityType(type, genericType)) return gapMapper.convertValue(node, gapMapper.typeFactory.constructType(genericType ?: type))
        val element = elementClass(genericType) ?: Entity::class.java
        return node.map { bind(it, element) }.let { if (Set::class.java.isAssignableFrom(type)) it.toMutableSet() else it.toMutableList() }
    }
}

/**
 * Registers the framework with a Jersey application: the entity JSON reader/writer and the ApiError mapper.
 * Root resources (`@Path` classes) are registered by the application itself.
 */
class GapFeature : Feature {
    override fun configure(context: FeatureContext): Boolean {
        context.register(EntityJsonProvider::class.java)
        context.register(ApiErrorMapper::class.java)
        return true
    }
}
