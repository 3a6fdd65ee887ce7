/*
 * Builds a REST API schema and writes it as indented JSON to standard output, or to the file named
 * by the first argument. Helpers list the Entity subtypes that reflection finds, name them, and
 * split a member type into a multi flag and an element class.
 */
package jetbrains.charisma.restdoc.privatedoc

import com.fasterxml.jackson.databind.SerializationFeature
import io.swagger.v3.core.util.ObjectMapperFactory
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.lang.reflect.Modifier
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.pojo.CustomTypeId
import kotlin.reflect.KType
import kotlin.reflect.full.isSubclassOf
import kotlin.reflect.jvm.jvmErasure
import org.reflections.Reflections

fun main(args: Array<String>) {
    // log directory under the user's home
    val fallbackForTests = "${System.getProperty("user.home")}/.youtrack/logs"
    // The property is set before the generator is created.
    System.setProperty("jetbrains.youtrack.logDir", fallbackForTests)

    val writer =
            if (args.isEmpty()) PrintWriter(System.out)
            else {
                // Creates missing parent directories so FileWriter can open the path; a bare file
                // name has no parent, so this step is skipped.
                File(args[0]).parentFile?.mkdirs()
                FileWriter(args[0])
            }
    BufferedWriter(writer).let {
        ObjectMapperFactory.buildStrictGenericObjectMapper().apply {
            enable(SerializationFeature.INDENT_OUTPUT)
        }.writeValue(it, RestApiSchemeGenerator().generate())
    }
}

/**
 * Results are sorted by API name. MappedPojo is excluded, and abstract classes are excluded when
 * includeAbstract is false.
 */
internal fun getPublicEntities(reflections: Reflections, includeAbstract: Boolean = true): List<RestEntity> =
        reflections.getSubTypesOf(Entity::class.java)
                .asSequence()
                .filter { includeAbstract || !Modifier.isAbstract(it.modifiers) }
                .filter { getApiReferenceName(it) != "MappedPojo" }
                .sortedBy { getApiReferenceName(it) }
                .map { RestEntity.of(it) }
                .toList()

/**
 * The CustomTypeId id wins over the simple class name.
 */
internal fun getApiReferenceName(type: Class<*>): String =
        type.getAnnotation(CustomTypeId::class.java)?.id ?: type.simpleName

/**
 * For List<String> this returns true to String, and for String it returns false to String. A
 * star-projected element fails the non-null assertion.
 */
internal fun meta(type: KType): Pair<Boolean, Class<*>> {
    val isMulti = type.jvmErasure.isSubclassOf(Iterable::class)
    val clazz = if (isMulti)
        type.arguments.first().type!!.jvmErasure
    else
        type.jvmErasure
    return isMulti to clazz.java
}
