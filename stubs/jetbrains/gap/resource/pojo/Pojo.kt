// Stand-in for the outside REST resource framework jetbrains.gap (request bodies as entities, type ids).
package jetbrains.gap.resource.pojo

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.BeanDescription
import com.fasterxml.jackson.databind.DeserializationConfig
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.module.SimpleDeserializers
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.lang.reflect.Method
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
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.javaGetter
import org.springframework.cglib.proxy.Enhancer
import org.springframework.cglib.proxy.MethodInterceptor
import org.springframework.cglib.proxy.MethodProxy
import org.springframework.cglib.proxy.NoOp
import org.springframework.objenesis.ObjenesisStd
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaType

/** The `$type` id of an entity class, when it is not the class's simple name. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class CustomTypeId(val id: String)

/** Reads JSON; entities within other values are bound as request bodies. */
internal val gapMapper: ObjectMapper = jacksonObjectMapper().registerModule(SimpleModule().apply {
    setDeserializers(object : SimpleDeserializers() {
        override fun findBeanDeserializer(type: JavaType, config: DeserializationConfig, description: BeanDescription): JsonDeserializer<*>? =
            if (!Entity::class.java.isAssignableFrom(type.rawClass)) null else object : JsonDeserializer<Entity>() {
                override fun deserialize(parser: JsonParser, context: DeserializationContext): Entity = bind(parser.readValueAsTree(), type.rawClass)
            }
    })
}).configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

/** Maps `$type` ids to entity classes (classes under the packages of `jetbrains.gap.entityPackages`, default "jetbrains"). */
object EntityTypeResolver {
    private val byId = ConcurrentHashMap<String, Class<out Entity>>()
    @Volatile private var scanned = false

    fun getTypeId(cls: Class<*>): String {
        var c: Class<*> = cls
        while (c.isAnonymousClass || c.simpleName.isEmpty() || POJO::class.java.isAssignableFrom(c) && c != PojoEntity::class.java) c = c.superclass ?: break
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

/**
 * A request body. A body bound to an entity class is an instance of a subclass of that class made by [bind], whose
 * getters of the posted properties give the posted values; [adapt] binds a body to a class.
 */
interface POJO {
    fun adapt(cls: Class<*>): Entity

    companion object {
        /** A body not yet bound to an entity class. */
        operator fun invoke(json: JsonNode): Entity = PojoEntity(json)
    }
}

/** A request body not yet bound to an entity class; [adapt] binds it. */
class PojoEntity(val json: JsonNode) : Entity(), POJO {
    override val id: String get() = json["id"]?.asText() ?: ""

    init {
        json.fields().forEach { (k, v) -> if (k != "\$type") putPojoValue(k, gapMapper.treeToValue(v, Any::class.java)) }
    }

    /** The entity class that `$type` names, if any. */
    val typeClass: Class<out Entity>? get() = json["\$type"]?.asText()?.let { EntityTypeResolver.getClassForId(it) }

    override fun adapt(cls: Class<*>): Entity = bind(json, cls)
}

/** Binds a request body to an entity of [cls] (or of the subclass its `$type` names). */
fun Entity.adapt(cls: Class<*>): Entity = if (this is PojoEntity) bind(json, cls) else this

@JvmName("adaptEntity")
fun adapt(entity: Entity, cls: Class<*>): Entity = entity.adapt(cls)

/** The class of an entity, or of the type a request body names. */
@Suppress("UNCHECKED_CAST")
fun Entity.sourceClazz(): Class<out Entity> = when (this) {
    is PojoEntity -> typeClass ?: javaClass
    is POJO -> javaClass.superclass as Class<out Entity>
    else -> javaClass
}

@Suppress("UNCHECKED_CAST")
fun bind(node: JsonNode, cls: Class<*>): Entity {
    if (node !is ObjectNode) throw BadRequestException("JSON object expected")
    val named = node["\$type"]?.asText()?.let { EntityTypeResolver.getClassForId(it) }
    if (named != null && !cls.isAssignableFrom(named)) throw BadEntityTypeException(named, cls)
    val target = named ?: cls
    if (target == Entity::class.java || target == Any::class.java) return PojoEntity(node)
    if (!Entity::class.java.isAssignableFrom(target) || Modifier.isAbstract(target.modifiers) || target.isInterface)
        throw BadEntityTypeException(target, cls, "Entity type expected in \$type for ${cls.simpleName}")
    EntityTypeResolver.register(target as Class<out Entity>)
    val instance = try {
        construct(target.kotlin as KClass<out Entity>, node)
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
    return bodyOf(instance)
}

/**
 * Makes an entity of [cls] through its primary constructor: a parameter gets the body's value of its name; when the
 * class makes its id from a parameter that the body doesn't name, that parameter gets the body's id, and an id that
 * the class makes from none of them is refused.
 */
private fun construct(cls: KClass<out Entity>, node: JsonNode): Entity {
    val constructor = cls.primaryConstructor?.takeIf { it.parameters.isNotEmpty() }
        ?: return cls.java.getDeclaredConstructor().also { it.isAccessible = true }.newInstance()
    constructor.isAccessible = true
    val named = constructor.parameters.filter { node.has(it.name) }.associateWith { convert(node[it.name], it.type) }
    val made = try { constructor.callBy(named) } catch (e: IllegalArgumentException) { throw NoSuchMethodException(e.message) }
    val id = node["id"]?.takeIf { it.isValueNode }?.asText() ?: return made
    made.putPojoValue("id", id)
    val ownId = runCatching { made.id }
    if (ownId.getOrNull() == id) return made
    var candidates = 0
    for (parameter in constructor.parameters - named.keys) {
        val value = try { convert(node["id"], parameter.type) } catch (e: Exception) { continue }
        candidates++
        val other = runCatching { constructor.callBy(named + (parameter to value)) }.getOrNull() ?: continue
        if (runCatching { other.id }.getOrNull() == id) return other
    }
    if (candidates > 0 && ownId.isSuccess) throw BadRequestException("${cls.simpleName} $id not found")
    return made
}

private val bodyClasses = ConcurrentHashMap<Class<*>, Class<*>>()
private val objenesis = ObjenesisStd(true)

/** [instance] as a body: an instance of a subclass of its class that is a [POJO] (a final class stays as it is). */
private fun bodyOf(instance: Entity): Entity {
    val cls = instance.javaClass
    if (Modifier.isFinal(cls.modifiers)) return instance
    val bodyClass = bodyClasses.getOrPut(cls) {
        // the methods that Object declares stay as they are: their super calls can't be made in Object's class loader
        Enhancer().apply {
            setSuperclass(cls); setInterfaces(arrayOf(POJO::class.java)); setUseFactory(false)
            setCallbackTypes(arrayOf(MethodInterceptor::class.java, NoOp::class.java))
            setCallbackFilter { if (it.declaringClass == Any::class.java) 1 else 0 }
        }.createClass().also { Enhancer.registerStaticCallbacks(it, arrayOf(PostedValues, NoOp.INSTANCE)) }
    }
    val body = objenesis.newInstance(bodyClass) as Entity
    generateSequence<Class<*>>(cls) { it.superclass }.flatMap { it.declaredFields.asSequence() }.filter { !Modifier.isStatic(it.modifiers) }
        .forEach { it.isAccessible = true; it.set(body, it.get(instance)) }
    return body
}

/** The getters of a body: those of the posted properties give the posted values. */
private object PostedValues : MethodInterceptor {
    private val getters = object : ClassValue<Map<String, String>>() {
        override fun computeValue(type: Class<*>): Map<String, String> = type.kotlin.memberProperties
            .filter { p -> p.annotations.none { it is JsonIgnore } && p.javaGetter?.isAnnotationPresent(JsonIgnore::class.java) != true }
            .mapNotNull { p -> p.javaGetter?.let { it.name to p.name } }.toMap()
    }

    override fun intercept(body: Any, method: Method, args: Array<out Any?>, proxy: MethodProxy): Any? {
        if (method.declaringClass == POJO::class.java) return body
        val name = if (args.isEmpty()) getters.get(body.javaClass.superclass)[method.name] else null
        if (name != null && (body as Entity).hasPojoValue(name)) {
            val value = body.getPojoValue(name)
            if (value != null || !method.returnType.isPrimitive) return value
        }
        return proxy.invokeSuper(body, args)
    }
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
