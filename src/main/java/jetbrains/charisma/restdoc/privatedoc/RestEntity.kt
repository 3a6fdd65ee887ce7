/*
 * Builds, by Kotlin reflection, a documentation model of an Entity class: its type plus a
 * name-sorted list of exposed properties, each with its KType and a read-only flag. The companion
 * factory filters declared properties, maps them to RestEntityProperty values and appends one
 * extra entry for one specific class name. toString renders the model as a quoted key followed by
 * a braced, comma-separated property list.
 */
package jetbrains.charisma.restdoc.privatedoc

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.rest.ExposeForPrivateRest
import kotlinx.dnq.XdEntity
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty
import kotlin.reflect.KVisibility
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.starProjectedType
import kotlin.reflect.jvm.javaField

class RestEntity(val type: Class<out Any?>, val properties: List<RestEntityProperty>) {
    override fun toString(): String {
        // Each property is joined with a comma and newline, so the last one has no trailing comma;
        // for a type named Foo the result starts with "Foo": { on its own line.
        val propertiesAsString = properties.joinToString(",\n")
        return "\"" + type.simpleName + "\": {\n" +
                propertiesAsString +
                "\n}"
    }

    companion object {
        fun of(type: Class<out Entity>): RestEntity {
            // Keeps only public, non-JsonIgnore properties whose names are not excluded, whose
            // type does not resolve to an XdEntity subclass, and that pass the abstract check; the
            // result is sorted by name.
            val properties = type.kotlin
                    .declaredMemberProperties
                    .asSequence()
                    .filter { it.getter.visibility == KVisibility.PUBLIC }
                    .filter { it.javaField?.getAnnotation(JsonIgnore::class.java) == null && it.getter.annotations.none { it is JsonIgnore } }
                    .filter { it.name != "\$type" }
                    .filter { it.name != "entity" }
                    .filter { it.name != "entityType" }
                    .filter { it.name != "mpsClass" }
                    .filter { it.name != "xdEntity" }
                    .filter { it.name != "session" }
                    .filter { !XdEntity::class.java.isAssignableFrom(meta(it.returnType).second as Class<*>) }
                    .filter {
                        // Abstract properties are kept only when ExposeForPrivateRest sits on the
                        // property, its backing field or its getter.
                        !it.isAbstract
                                || it.annotations.any { ann -> ann is ExposeForPrivateRest }
                                || it.javaField?.getAnnotation(ExposeForPrivateRest::class.java) != null
                                || it.getter.annotations.any { ann -> ann is ExposeForPrivateRest }
                    }
                    .toList()
                    .sortedBy { it.name }
                    .map { RestEntityProperty(it.name, it.returnType, it !is KMutableProperty<*>) }

            // The sorted list is copied into a mutable one, so the appended entry goes after the
            // sorted properties.
            var newPropertiesList: ArrayList<RestEntityProperty> = ArrayList(properties)
            // IssueCustomField additionally documents a read-only ProjectCustomField property
            if (type.name == "jetbrains.charisma.persistence.customfields.IssueCustomField") {
                // Class.forName throws ClassNotFoundException when this class is not on the
                // classpath.
                val c = Class.forName("jetbrains.charisma.customfields.rest.ProjectCustomField")
                val projectCustomFieldKClass: KClass<out Any> = c.kotlin
                newPropertiesList.add(
                    RestEntityProperty(
                        "ProjectCustomField",
                        projectCustomFieldKClass.starProjectedType,
                        true
                    )
                )
            }

            return RestEntity(type, newPropertiesList)
        }
    }
}
