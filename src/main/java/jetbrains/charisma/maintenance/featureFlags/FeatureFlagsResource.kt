/*
 * Serves admin/featureFlags, listing the provider's flags wrapped as FeatureFlag resources. The
 * GET handler passes the query, $skip and $top parameters to SequenceGetter, which pages over
 * getAll. Single flags are found by propertyName and wrapped in SingleValueWithSubResources for
 * nested access.
 */
package jetbrains.charisma.maintenance.featureFlags

import javax.ws.rs.GET
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources
import org.springframework.stereotype.Component

@Component
@Path("admin/featureFlags")
class FeatureFlagsResource : SequenceGetter<FeatureFlag> {
    companion object {
        /**
         * Read once when the class loads: it is true only if the JVM system property equals
         * "true", ignoring case, so changing it needs a restart.
         */
        val INCLUDE_DANGEROUS_FEATURES: Boolean = java.lang.Boolean.getBoolean("jetbrains.youtrack.dangerousFeatures")
    }

    override fun getAll(): Sequence<FeatureFlag> {
        var flags = featureFlagProvider.flags
        if (!INCLUDE_DANGEROUS_FEATURES) {
            // internal flags are hidden while they keep their default value
            flags = flags.filterNot {
                // For example, an internal flag whose value differs from its default still appears
                // in the list.
                it.isInternal && it.value == it.defaultValue
            }
        }

        return flags.map { FeatureFlag(it) }.asSequence()
    }

    @GET
    @Produces("application/json")
    override fun get(
            @QueryParam("query") query: String?,
            @QueryParam("\$skip") skip: Int?,
            @QueryParam("\$top") top: Int?) = super.get(query, skip, top)

    /**
     * Searches the provider's full, unfiltered list, so the dangerous-features filter in getAll is
     * not applied here.
     */
    override fun getElementById(id: String): Any = featureFlagProvider.flags.find { it.propertyName == id }?.let {
        getElementResource(FeatureFlag(it))
    } ?: throw elementNotFound(id)

    override fun getElementResource(element: FeatureFlag): Any = SingleValueWithSubResources(element)
}
