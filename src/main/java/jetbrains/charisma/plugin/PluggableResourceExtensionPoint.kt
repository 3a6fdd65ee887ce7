package jetbrains.charisma.plugin

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.gap.resource.Entity

/**
 * Helper class that allows designating a particular resource path as a plugin extension point.
 *
 * Define resource classes inheriting from [PluggableResourceExtensionPoint] with a specific [ExtensionType]
 * to designate resource link names in which ResourceExtensions of this particular type should be looked up.
 *
 * Note: a [PluggableResourceExtensionPoint] can be constructed without arguments
 * but as a result all its methods won't work as its parent is undefined.
 */
@Suppress("unused")
abstract class PluggableResourceExtensionPoint<R : Entity, out ExtensionType>(
        @get:JsonIgnore
        val parent : R? = null,
        @get:JsonIgnore
        val linkName : String? = null) : Entity() {

    override val id: String
        // With parent id "12-3" and linkName "tags" this gives "12-3-tags"; without a parent the
        // id starts with "null".
        get() = parent?.id + '-' + linkName

    abstract fun getExtensionProvider() : ResourceExtensionProvider<R, ExtensionType, out ResourceExtension<R, ExtensionType>>

    open fun getAll(): Map<String, ExtensionType>{
        // Throws NullPointerException when the extension point was constructed without a parent.
        return getExtensionProvider().lookup(parent!!)

    }

    override fun isAccessible(): Boolean {
        return true;
    }
}
