// Stand-in for the outside REST resource framework jetbrains.gap (request bodies as entities, type ids).
package jetbrains.gap.resource.pojo

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.lang.reflect.Modifier
import java.util.concurrent.ConcurrentHashMap
import javax.ws.rs.BadRequestException
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.ext.WriterInterceptor
import javax.ws.rs.ext.WriterInterceptorContext
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.error.BadEntityTypeException
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1
import kotlin.reflect.jvm.isAccessible
import kotlin.reflect.KType
import kotlin.reflect.full.isSubclassOf
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaType

/** The `$type` id of an entity class, when it is not the class's simple name. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class CustomTypeId(val id: String)

internal val gapMapper: ObjectMapper = jacksonObjectMapper()

/** Maps `$type` ids to entity classes (classes under the packages of `jetbrains.gap.entityPackages`, default "jetbrains"). */
object EntityTypeResolver {
    private val byId = ConcurrentHashMap<String, Class<out Entity>>()
    @Volatile private var scanned = false

    fun getTypeId(cls: Class<*>): String {
        var c: Class<*> = cls
        while (c.isAnonymousClass || c.simpleName.isEmpty()) c = c.superclass ?: break
        return c.getAnnotation(CustomTypeId::class.java)?.id ?: c.simpleName
    }

    fun register(cls: Class<out Entity>) { byId.putIfAbsent(getTypeId(cls), cls) }

    fun getClassForId(id: String): Class<out Entity>? {
        byId[id]?.let { return it }
        if (!scanned) synchronized(this) {
            if (!scanned) {
                val packages = System.getProperty("jetbrains.gap.entityPackages", "jetbrains").split(',')
                packages.forEach { p ->
                    runCatching { org.reflections.Reflections(p.trim()).getSubTypesOf(Entity::class.java).forEach { register(it) } }
                }
                scanned = true
            }
        }
        return byId[id]
    }
}

/** A request body not yet bound to an entity class; [adapt] binds it. */
class POJO(val json: JsonNode) : Entity() {
    override val id: String get() = json["id"]?.asText() ?: ""

    init {
        json.fields().forEach { (k, v) -> if (k != "\$type") putPojoValue(k, gapMapper.treeToValue(v, Any::class.java)) }
    }

    /** The entity class that `$type` names, if any. */
    val typeClass: Class<out Entity>? get() = json["\$type"]?.asText()?.let { EntityTypeResolver.getClassForId(it) }
}

/** Binds a request body to an entity of [cls] (or of the subclass its `$type` names). */
fun Entity.adapt(cls: Class<*>): Entity = if (this is POJO) bind(json, cls) else this

@JvmName("adaptEntity")
fun adapt(entity: Entity, cls: Class<*>): Entity = entity.adapt(cls)

/** The class of an entity, or of the type a request body names. */
@Suppress("UNCHECKED_CAST")
fun Entity.sourceClazz(): Class<out Entity> = if (this is POJO) (typeClass ?: javaClass) else javaClass

@Suppress("UNCHECKED_CAST")
fun bind(node: JsonNode, cls: Class<*>): Entity {
    if (node !is ObjectNode) throw BadRequestException("JSON object expected")
    val named = node["\$type"]?.asText()?.let { EntityTypeResolver.getClassForId(it) }
    if (named != null && !cls.isAssignableFrom(named)) throw BadEntityTypeException(named, cls)
    val target = named ?: cls
    if (target == Entity::class.java || target == Any::class.java) return POJO(node)
    if (!Entity::class.java.isAssignableFrom(target) || Modifier.isAbstract(target.modifiers) || target.isInterface)
        throw BadEntityTypeException(target, cls, "Entity type expected in \$type for ${cls.simpleName}")
    EntityTypeResolver.register(target as Class<out Entity>)
    val instance = try {
        target.getDeclaredConstructor().also { it.isAccessible = true }.newInstance() as Entity
    } catch (e: ReflectiveOperationException) {
        throw BadEntityTypeException(target, cls, "Entity ${target.simpleName} can't be created from JSON")
    }
    val properties = target.kotlin.memberProperties.associateBy { it.name }
    node.fields().forEach { (name, value) ->
        if (name == "\$type") return@forEach
        val property = properties[name]
        val converted = if (property == null) gapMapper.treeToValue(value, Any::class.java) else convert(value, property.returnType)
        instance.putPojoValue(name, converted)
        // plain properties with a backing field take the value too
        if (property is KMutableProperty1<*, *> && property.javaField != null && runCatching { (property as KProperty1<Any, Any?>).also { it.isAccessible = true }.getDelegate(instance) }.getOrNull() == null) {
            runCatching { (property as KMutableProperty1<Any, Any?>).set(instance, converted) }
        }
    }
    return instance
}

private fun convert(node: JsonNode?, type: KType): Any? {
    if (node == null || node.isNull) return null
    val cls = type.classifier as? KClass<*> ?: return gapMapper.treeToValue(node, Any::class.java)
    if (cls.isSubclassOf(Entity::class)) return bind(node, cls.java)
    if ((cls.isSubclassOf(Iterable::class) || cls.java.isArray.not() && cls == Sequence::class) && node.isArray) {
        val elementType = type.arguments.firstOrNull()?.type
        val list = node.map { if (elementType != null) convert(it, elementType) else gapMapper.treeToValue(it, Any::class.java) }
        return if (cls.isSubclassOf(Set::class)) list.toMutableSet() else list.toMutableList()
    }
    return gapMapper.convertValue(node, gapMapper.typeFactory.constructType(type.javaType))
}

/** Reads the `GAP-Type-Names: full` request header: `$type` then carries full class names. */
class CustomTypeResolverHeaderFilter : ContainerRequestFilter {
    override fun filter(request: ContainerRequestContext) {
        fullTypeNames.set("full".equals(request.getHeaderString("GAP-Type-Names"), ignoreCase = true))
    }

    companion object {
        val fullTypeNames: ThreadLocal<Boolean> = ThreadLocal.withInitial { false }
    }
}

/** Clears the type-name choice of the request once its response is written. */
class CustomTypeResolverHeaderWriterInterceptor : WriterInterceptor {
    override fun aroundWriteTo(context: WriterInterceptorContext) {
        try { context.proceed() } finally { CustomTypeResolverHeaderFilter.fullTypeNames.remove() }
    }
}
