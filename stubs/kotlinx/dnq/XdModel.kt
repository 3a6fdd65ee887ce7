// Stand-in for the kotlinx.dnq ORM layer (outside code): the registry of entity types and their properties.
package kotlinx.dnq

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.metadata.EntityMetaDataImpl
import jetbrains.exodus.query.metadata.ModelMetaDataImpl
import kotlinx.dnq.link.XdLink
import kotlinx.dnq.query.SearchingEntity
import kotlinx.dnq.simple.XdProperty
import kotlinx.dnq.util.XdHierarchyNode
import kotlinx.dnq.util.entityTypeOfClass
import org.reflections.Reflections
import org.reflections.util.ClasspathHelper
import org.reflections.util.ConfigurationBuilder
import java.lang.reflect.Modifier
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KProperty1
import kotlin.reflect.full.extensionReceiverParameter
import kotlin.reflect.full.getExtensionDelegate
import kotlin.reflect.jvm.isAccessible

object XdModel {
    private val nodes = ConcurrentHashMap<String, XdHierarchyNode>()

    val hierarchy: Map<String, XdHierarchyNode> get() = nodes

    operator fun get(entityType: String): XdHierarchyNode? = nodes[entityType]

    operator fun get(entityType: XdEntityType<*>): XdHierarchyNode? = nodes[entityType.entityType]

    fun registerNodes(vararg entityTypes: XdEntityType<*>) = entityTypes.forEach { registerNode(it) }

    fun registerNode(entityType: XdEntityType<*>): XdHierarchyNode {
        nodes[entityType.entityType]?.let { return it }
        val entityClass = entityType.javaClass.enclosingClass
        val parentType = generateSequence(entityClass.superclass) { it.superclass }
            .takeWhile { it != XdEntity::class.java && XdEntity::class.java.isAssignableFrom(it) }
            .firstNotNullOfOrNull { entityTypeOfClassOrNull(it) }
        val parent = parentType?.let { registerNode(it) }
        val node = XdHierarchyNode(entityType, parent)
        nodes[entityType.entityType] = node
        parent?.children?.add(node)
        return node
    }

    /** Finds every entity class under the given packages (all of the class path when none) and registers its type. */
    fun scanJavaClasspath(vararg packages: String) {
        val config = ConfigurationBuilder()
        if (packages.isEmpty()) {
            config.addUrls(ClasspathHelper.forClassLoader())
        } else {
            packages.forEach { config.addUrls(ClasspathHelper.forPackage(it)) }
        }
        Reflections(config).getSubTypesOf(XdEntity::class.java)
            .filter { packages.isEmpty() || packages.any { p -> it.name.startsWith("$p.") } }
            .sortedBy { it.name }
            .forEach { cls -> entityTypeOfClassOrNull(cls)?.let { registerNode(it) } }
    }

    /** Adds the extension properties that plugins declare to the nodes of their receiver types. */
    fun withPlugins(vararg plugins: XdModelPlugin) = withPlugins(plugins.toList())

    fun withPlugins(plugins: Collection<XdModelPlugin>) {
        plugins.forEach { plugin ->
            plugin.typeExtensions.forEach { prop ->
                // a member property is part of its type already: the scan registered it
                if (prop.extensionReceiverParameter == null) return@forEach
                prop.isAccessible = true
                val delegate = (prop as KProperty1<*, *>).getExtensionDelegate()
                val receiver = prop.parameters.firstOrNull()?.type?.classifier as? kotlin.reflect.KClass<*>
                if (receiver != null) {
                    val node = nodes.values.firstOrNull { it.entityType.javaClass.enclosingClass == receiver.java }
                    node?.register(prop.name, delegate)
                }
            }
        }
    }

    internal fun entityTypeOfClassOrNull(cls: Class<*>): XdEntityType<*>? = try {
        entityTypeOfClass(cls)
    } catch (e: Exception) {
        null
    }

    fun toXd(entity: Entity): XdEntity {
        val node = nodes[entity.type] ?: throw IllegalStateException("Entity type ${entity.type} is not registered")
        return node.wrap(entity)
    }

    internal fun wrap(entity: Entity, type: XdEntityType<*>): XdEntity {
        if (entity !is SearchingEntity) {
            val node = nodes[entity.type]
            if (node != null && node.isSubtypeOf(type.entityType)) return node.wrap(entity)
        }
        return (nodes[type.entityType] ?: registerNode(type)).wrap(entity)
    }

    /** Builds the query engine's view of the registered types. */
    fun buildModelMetaData(mmd: ModelMetaDataImpl = ModelMetaDataImpl()): ModelMetaDataImpl {
        val known = mmd.entitiesMetaData.map { it.type }.toSet()
        nodes.values.filter { it.entityType.entityType !in known }.forEach { node ->
            val emd = EntityMetaDataImpl()
            emd.type = node.entityType.entityType
            emd.superType = node.parentNode?.entityType?.entityType
            emd.setAbstract(node.entityType.javaClass.enclosingClass.let { Modifier.isAbstract(it.modifiers) })
            emd.requiredProperties = node.allProperties().filter { it.value.required }.map { it.value.dbName(it.key) }.toSet()
            mmd.addEntityMetaData(emd)
        }
        return mmd
    }

    internal fun linksTo(entityType: String): List<Pair<XdHierarchyNode, Map.Entry<String, XdLink<*, *>>>> {
        val targetNode = nodes[entityType] ?: return emptyList()
        val types = generateSequence(targetNode) { it.parentNode }.map { it.entityType.entityType }.toSet()
        return nodes.values.flatMap { node ->
            node.links.entries.filter { it.value.targetTypeName in types }.map { node to it }
        }
    }}
