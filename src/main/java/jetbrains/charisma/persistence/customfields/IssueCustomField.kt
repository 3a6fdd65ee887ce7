/*
 * Abstract base for one custom field of an issue served over REST: name and value are exposed for
 * private REST, while the owning issue and rawValue are hidden from JSON.
 */
package jetbrains.charisma.persistence.customfields

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.youtrack.api.rest.ExposeForPrivateRest
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
abstract class IssueCustomField(@get:JsonIgnore
                                val issue: Issue? = null) : DelegateProvider<IssueCustomField>() {

    @ExposeForPrivateRest
    abstract val name: String
    @ExposeForPrivateRest
    abstract val value: Any?
    @get:JsonIgnore
    @set:JsonIgnore
    abstract var rawValue: Any?
    inline fun <reified T> generic(): Class<T> {
        // Because T is reified, its Class is resolved at each call site.
        return T::class.java
    }
}
