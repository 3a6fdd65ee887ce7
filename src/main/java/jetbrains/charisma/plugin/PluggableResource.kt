/*
 * Serves a root sequence of database entities whose per-element sub-resources can be supplied by
 * plugins. Spring injects plugin resources through the setter. The setter keeps only plugins whose
 * PluginResource type argument equals the first type argument of this class's nearest
 * parameterized superclass, and indexes them by path. Element resources look a sub-path up in that
 * index first and fall back to the default lookup.
 */
package jetbrains.charisma.plugin

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.RootSequenceElementResource
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.GapStoreProvider
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource

import kotlinx.dnq.XdEntityType

import org.springframework.beans.factory.annotation.Autowired

/**
 * Special type of [XodusRootEntitySequenceResource] that is able to extend default resource
 * with plugins. All the [PluginResource]s whose type argument matches [T] of this
 * [PluggableResource] are injected by Spring and accessible by [PluggableResource.pluginResources].
 */
open class PluggableResource<T>(provider: GapStoreProvider, entityType: XdEntityType<*>, filter: ((DatabaseEntity) -> Boolean)? = null) : XodusRootEntitySequenceResource(provider, entityType, filter) {
    /**
     * Holds all the plugins whose type argument matches [T].
     */
    @set:Autowired(required = false)
    var pluginResources: Array<PluginResource<T>> = emptyArray()
        set(value) {
            field = value.filter {
                matchType(it)
            }.toTypedArray()
            // The index is rebuilt on each injection, and when plugins share a path the last one
            // wins.
            pluginResourcesMap.clear()
            pluginResources.forEach {
                pluginResourcesMap[it.path] = it
            }
        }

    private val pluginResourcesMap: MutableMap<String, PluginResource<T>> = mutableMapOf()

    fun findPluginResource(path: String, element: DatabaseEntity): Any? {
        return pluginResourcesMap[path]?.invoke(element)
    }

    override fun getElementResource(element: DatabaseEntity): Any {
        return object : RootSequenceElementResource<DatabaseEntity>(element, this), DelegateBasedSubResourceGetter<DatabaseEntity> {
            override fun doGetSubResource(path: String): Any {
                // When no plugin is indexed under the path, the default sub-resource lookup
                // handles it.
                return findPluginResource(path, element) ?: super.doGetSubResource(path)
            }
        }
    }

    private fun matchType(plugin: PluginResource<in T>): Boolean {
        // genericInterfaces lists only interfaces the plugin class declares directly, so a plugin
        // that inherits PluginResource makes first throw NoSuchElementException.
        val pluginInterfaceType = plugin::class.java.genericInterfaces.first {
            (it as? ParameterizedType)?.rawType == PluginResource::class.java
        } as ParameterizedType
        val pluginType = pluginInterfaceType.actualTypeArguments.first()
        // Types are compared by equality, so a plugin for a supertype of T is filtered out.
        return extractFirstTypeArgument() == pluginType
    }

    private fun extractFirstTypeArgument(): Type {
        var current: Class<*> = javaClass
        // Walks up from the runtime class, and throws once Object's null superclass is reached.
        while (current.genericSuperclass !is ParameterizedType) {
            current = current.superclass ?: throw IllegalStateException("No parametrized superclass found for ${javaClass.name}")
        }
        return (current.genericSuperclass as ParameterizedType).actualTypeArguments.first()
    }
}
