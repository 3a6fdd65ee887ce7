/*
 * Serves a child entity collection as a REST resource whose element resources first try
 * plugin-supplied sub-resources keyed by path segment, then fall back to the default
 * delegate-based lookup. The factory passes in the path-to-plugin map when it builds the resource.
 */
package jetbrains.charisma.plugin

import javax.ws.rs.Path
import javax.ws.rs.PathParam

import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.ChildEntitySequenceElementResource
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.XodusChildEntitySequenceResource

import kotlin.reflect.KMutableProperty1

open class PluggableChildResource<Parent : DatabaseEntity, Child : DatabaseEntity>(
        parent: Parent,
        property: KMutableProperty1<Parent, Collection<Child>>,
        meta: MetaData<Parent, Collection<Child>>,
        pluginResourcesMap: Map<String, PluginChildResource<Parent, Child>?>
) : XodusChildEntitySequenceResource<Parent, Child>(parent, property, meta) {

    private val pluginResourcesMap = pluginResourcesMap

    override fun getElementResource(element: Child): Any {
        return object : ChildEntitySequenceElementResource<Parent, Child>(element, this@PluggableChildResource, meta),
                DelegateBasedSubResourceGetter<Child> {

            /**
             * A plugin registered under a path takes precedence over any built-in sub-resource
             * with the same name.
             */
            override fun doGetSubResource(path: String): Any {
                return findPluginResource(path, element) ?: super<DelegateBasedSubResourceGetter>.doGetSubResource(path)
            }

            @Path("{path}")
            override fun getSubResource(@PathParam("path") path: String): Any {
                return super<DelegateBasedSubResourceGetter>.getSubResource(path)
            }
        }
    }

    protected fun findPluginResource(path: String, element: DatabaseEntity): Any? {
        val resource = pluginResourcesMap[path]
        // Unknown paths and null map entries give null, which lets the caller fall back; the cast
        // to Child is unchecked.
        return resource?.invoke(parent, element as Child)
    }
}
