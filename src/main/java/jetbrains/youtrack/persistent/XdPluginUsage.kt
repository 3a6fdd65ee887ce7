/*
 * Persists a plugin usage: its plugin name, its enabled and continuous flags, and a set of owned
 * name/value parameter children. Every parameter operation finds its parameter by name through
 * findParamQuery. setParameter reuses or creates a child, getParameter and hasParameter read the
 * first match, and removeParameter deletes it.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdRequiredStringProp

class XdPluginUsage(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdPluginUsage>("PluginUsage", LegacyStoreContainer) {
        /**
         * super.new runs the caller's init first and enabled is set afterwards, so an init block
         * that sets enabled = false is overridden.
         */
        override fun new(init: XdPluginUsage.() -> Unit): XdPluginUsage = super.new(init).apply {
            this.enabled = true
        }
    }

    var enabled by xdBooleanProp()
    /**
     * True if [this] plugin usage is a source of continuous active data (i.e. should be running continuously)
     */
    var continuous by xdBooleanProp()
    var pluginName: String by xdRequiredStringProp()

    /**
     * Parameters are aggregated children, so they are deleted together with this usage.
     */
    val parameters by xdChildren0_N(XdPluginUsageParameter::pluginUsage)

    fun getParameter(name: String): String? {
        return findExistingParameter(name)?.value
    }

    fun setParameter(name: String, value: String?): XdPluginUsageParameter {
        // findOrNew returns the existing match if there is one; otherwise it creates a parameter
        // and runs this block, so the name and the parent link are set only on creation.
        val param = XdPluginUsageParameter.findOrNew(findParamQuery(name)) {
            this.name = name
            parameters.add(this)
        }
        // The value is written in both cases, so passing null clears an existing value but keeps
        // the parameter.
        param.value = value
        return param
    }

    fun removeParameter(name: String): String? {
        val existingParam = findExistingParameter(name)
        val value = existingParam?.value
        // For an unknown name nothing is deleted and null is returned, the same result as for a
        // parameter whose value was null.
        existingParam?.delete()
        return value
    }

    private fun findParamQuery(name: String) = parameters.query(XdPluginUsageParameter::name eq name)

    private fun findExistingParameter(name: String) = findParamQuery(name).firstOrNull()

    fun hasParameter(name: String): Boolean {
        return findExistingParameter(name) != null
    }
}
