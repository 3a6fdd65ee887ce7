/*
 * Builds pluggable child-collection resources and gives them the plugins whose generic parameters
 * match this factory's own. Spring injects all PluginChildResource beans through the optional
 * setter, which filters them by type and rebuilds the path map; each sub-resource request then
 * passes that shared map to the subclass's resource constructor.
 */
package jetbrains.charisma.plugin

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.HashMap

import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.ChildEntitySequenceResourceFactory

import kotlin.reflect.KMutableProperty1

import org.springframework.beans.factory.annotation.Autowired

abstract class PluggableChildResourceResourceFactory<Parent : DatabaseEntity, Child : DatabaseEntity>(targetType: Class<out Child>) : ChildEntitySequenceResourceFactory<Parent, Child>(targetType) {
    private val pluginResourcesMap = HashMap<String, PluginChildResource<Parent, Child>>()
    private var _pluginResources = emptyArray<PluginChildResource<Parent, Child>>()

    /**
     * With required = false, the setter is not called when no beans exist, so the array and the
     * map stay empty.
     */
    @set:Autowired(required = false)
    private var pluginResources: Array<PluginChildResource<Parent, Child>>
        get() = _pluginResources
        set(value) {
            _pluginResources = value.filter { matchType(it) }.toTypedArray()
            pluginResourcesMap.clear()
            // Reads the already filtered array; a later plugin with the same path replaces an
            // earlier one in the map.
            pluginResources.forEach { pluginResourcesMap.put(it.path, it) }
        }

    private fun matchType(plugin: PluginChildResource<Parent, Child>): Boolean {
        // Throws if the plugin class does not directly implement PluginChildResource with type
        // arguments.
        val pluginInterfaceType =
                plugin.javaClass.genericInterfaces.first { (it as? ParameterizedType)?.rawType == PluginChildResource::class.java } as ParameterizedType
        val pluginTypes = pluginInterfaceType.actualTypeArguments
        val expectedTypes = extractExpectedTypeArguments()

        // Example: a factory extending this class with <A, B> keeps a plugin declared as
        // PluginChildResource<A, B> and drops one with any other pair.
        return expectedTypes.size == 2 &&
                pluginTypes.size == 2 &&
                expectedTypes[0] == pluginTypes[0] &&
                expectedTypes[1] == pluginTypes[1]
    }

    private fun extractExpectedTypeArguments(): Array<Type> {
        var current: Class<*> = javaClass

        // Walks up to the nearest superclass written with type arguments, so a concrete factory
        // may sit several levels below it.
        while (current.genericSuperclass !is ParameterizedType) {
            current = current.superclass ?: error("No parametrized superclass found for ${javaClass.name}")
        }

        val genericSuperclass = current.genericSuperclass as ParameterizedType

        return genericSuperclass.actualTypeArguments
    }

    override fun getSubResourceForEntity(parent: Parent,
                                         property: KMutableProperty1<Parent, Collection<Child>>,
                                         meta: MetaData<Parent, Collection<Child>>): Any {

        return getPluggableChildResource(parent, property, meta, pluginResourcesMap)
    }

    abstract fun getPluggableChildResource(parent: Parent,
                                           property: KMutableProperty1<Parent, Collection<Child>>,
                                           meta: MetaData<Parent, Collection<Child>>,
                                           pluginResourcesMap: Map<String, PluginChildResource<Parent, Child>?>): PluggableChildResource<Parent, Child>
}
