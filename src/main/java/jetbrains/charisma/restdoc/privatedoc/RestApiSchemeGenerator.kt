/*
 * Builds an OpenAPI description of the REST entities: generate adds a local server and a
 * bearer-token security scheme, then emits one component schema per entity. The entities are the
 * public ones found through the shared Reflections scan, plus extension-point entities whose
 * properties are built from plugin classes. schema resolves each property to Metadata, picks a
 * reference, primitive, enum or plain object schema, and wraps it with orMulti for arrays and
 * nullability. An entity whose direct superclass is also documented becomes an allOf of the parent
 * reference and its own properties.
 */
package jetbrains.charisma.restdoc.privatedoc

import io.swagger.v3.oas.models.OpenAPI
import io.swagger.v3.oas.models.media.ArraySchema
import io.swagger.v3.oas.models.media.BooleanSchema
import io.swagger.v3.oas.models.media.ComposedSchema
import io.swagger.v3.oas.models.media.Discriminator
import io.swagger.v3.oas.models.media.IntegerSchema
import io.swagger.v3.oas.models.media.NumberSchema
import io.swagger.v3.oas.models.media.ObjectSchema
import io.swagger.v3.oas.models.media.Schema
import io.swagger.v3.oas.models.media.StringSchema
import io.swagger.v3.oas.models.security.SecurityRequirement
import io.swagger.v3.oas.models.security.SecurityScheme
import io.swagger.v3.oas.models.servers.Server
import jetbrains.charisma.persistence.user.profile.UserProfilePlugin
import jetbrains.charisma.persistence.user.profile.UserProfiles
import jetbrains.charisma.persistent.IssuePlugins
import jetbrains.charisma.persistent.ProjectPluginExtension
import jetbrains.charisma.persistent.ProjectPlugins
import jetbrains.charisma.plugin.PluggableResourceExtensionPoint
import jetbrains.charisma.plugin.ResourceExtension
import jetbrains.charisma.plugin.ResourceExtensionProvider
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.doc.model.GCardinality
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.full.isSubclassOf
import kotlin.reflect.jvm.jvmName
import mu.KLogging
import org.reflections.Reflections

class RestApiSchemeGenerator {
    companion object : KLogging() {
        const val TOKEN_NAME = "permanentToken"
        /**
         * A single scan over the "jetbrains" and "charisma" prefixes, shared by getPublicEntities
         * and every toPluggedEntity call.
         */
        val reflections = Reflections("jetbrains", "charisma")
    }

    /**
     * Computed once per generator; property types found in this list become $ref links and carry
     * the readonly flag.
     */
    val entities = getPublicEntities(reflections)

    @Suppress("SpellCheckingInspection")
    fun generate(): OpenAPI {
        val api = OpenAPI()
        api.addServersItem(Server().url("http://localhost:8088/api"))
        api.schemaRequirement(
            TOKEN_NAME,
            SecurityScheme()
                .type(SecurityScheme.Type.HTTP)
                .scheme("bearer")
                .bearerFormat("YouTrack permanent token")
        )
        api.addSecurityItem(SecurityRequirement().addList(TOKEN_NAME))
        // getAdditionalEntities builds a fresh list on each call, instantiating every plugin class
        // again; schema also calls it once per property.
        val allEntities = entities + getAdditionalEntities()
        // Sorting before toMap keeps the schema order stable by reference name; if two entities
        // share a name, the later one wins.
        api.components = api.components.schemas(allEntities
            .sortedBy { getApiReferenceName(it.type) }
            .map {
                getApiReferenceName(it.type) to schema(it)
            }
            .toMap())
        return api
    }

    private fun schema(entity: RestEntity): Schema<*> {
        val properties = entity.properties.map {
            val meta = toRestEntityReference(it.returnType)
            val typeName = meta.simpleName
            val readonly = it.readonly
            // Properties typed by an extension-point class get a $ref to that plugged entity,
            // without a readOnly flag.
            val brokenField = getAdditionalEntities().find { ent -> ent.type == meta.jvmClass }
            // Branch order matters: entity references win over name matching. Names are compared
            // ignoring case, so Kotlin Int, Java Integer and primitive int all reach the int32
            // branch.
            it.name to when {
                meta.entityRef != null -> {
                    orMulti(getRef(meta.entityRef!!).readOnly(readonly), meta)
                }
                brokenField != null -> {
                    orMulti(getRef(brokenField), meta)
                }
                typeName.equals("Byte", ignoreCase = true) -> {
                    orMulti(IntegerSchema().type("integer").readOnly(readonly), meta)
                }
                typeName.equals("Int", ignoreCase = true) || typeName.equals("Integer", ignoreCase = true) -> {
                    orMulti(
                        IntegerSchema().type("integer").format("int32").readOnly(readonly),
                        meta
                    )
                }
                typeName.equals("Long", ignoreCase = true) -> {
                    // IntegerSchema already has type integer, so only the int64 format is set.
                    orMulti(IntegerSchema().format("int64").readOnly(readonly), meta)
                }
                typeName.equals("Boolean", ignoreCase = true) -> {
                    orMulti(BooleanSchema().readOnly(readonly), meta)
                }
                typeName.equals("Double", ignoreCase = true) || typeName.equals("Float", ignoreCase = true) || typeName.equals(
                    "Number",
                    ignoreCase = true
                ) -> {
                    orMulti(NumberSchema().readOnly(readonly), meta)
                }
                typeName.equals("String", ignoreCase = true) -> {
                    orMulti(StringSchema().readOnly(readonly), meta)
                }
                // The enum values are the constants' toString() results.
                meta.jvmClass.isEnum -> {
                    val enum = meta.jvmClass.enumConstants
                    orMulti(StringSchema().apply { this.enum = enum.map { it.toString() } }.readOnly(readonly), meta)
                }
                // These types have no documented structure: the listed base names, maps,
                // interfaces and plugin providers are all shown as free-form objects.
                typeName == "Any" || typeName == "Object" || typeName == "Entity" || typeName == "DatabaseEntity" || HashMap::class.java.isAssignableFrom(
                    meta.jvmClass
                ) || meta.jvmClass.isInterface || meta.jvmClass.kotlin.isSubclassOf(ResourceExtensionProvider::class) -> {
                    orMulti(ObjectSchema().readOnly(readonly), meta)
                }
                else -> {
                    // Any other type aborts the whole generate call, so each new property type
                    // needs a branch above.
                    throw IllegalStateException("Unprocessable property: ${entity.type.simpleName}#${it.name}")
                }
            }
        }.toMap()

        // Only the main entities count as parents; a superclass that is only a plugged entity
        // still yields a root schema.
        val entityTypes = entities.map { re -> re.type }

        return when {
            // A root schema adds a read-only id and $type, and $type is its discriminator for
            // subclasses.
            !entityTypes.contains(entity.type.superclass) -> {
                ObjectSchema().description("").properties(properties).addProperties("id", StringSchema().readOnly(true))
                    .discriminator(Discriminator().propertyName("\$type"))
                    .addProperties("\$type", Schema<Any>().type("string").readOnly(true))
            }

            else -> {
                // The parent's properties are not repeated; when the subclass adds none, allOf
                // holds only the parent reference.
                val findFirst = entities.first { it.type == entity.type.superclass }
                ComposedSchema().allOf(
                    listOfNotNull(
                        getRef(findFirst),
                        if (properties.isNotEmpty()) ObjectSchema().properties(properties) else null
                    )
                )
            }
        }
    }

    private fun orMulti(schema: Schema<*>, meta: Metadata): Schema<*> {
        // Optional cardinalities are nullable. For C_0_N the result is ArraySchema(items = schema)
        // with nullable true on the array, while the item schema keeps its own flag.
        val nullable = meta.cardinality == GCardinality.C_0_1 || meta.cardinality == GCardinality.C_0_N
        return if (meta.cardinality.multi) {
            ArraySchema().items(schema).nullable(nullable)
        } else {
            schema.nullable(nullable)
        }
    }

    private fun getRef(entity: RestEntity): Schema<Any> {
        // The reference name must match the key used in generate, or the $ref will not resolve.
        return Schema<Any>().`$ref`("#/components/schemas/" + getApiReferenceName(entity.type))
    }

    private fun toRestEntityReference(
        type: KType
    ): Metadata {
        // meta returns whether the type holds many values and the class to document.
        val (multi, clazz) = meta(type)
        logger.debug { "Resolving reference for $type, multi = $multi" }

        // The multi flag wins over nullability: List<X> and List<X>? both become C_0_N, X? becomes
        // C_0_1, and plain X becomes C_1.
        val cardinality = when {
            multi -> GCardinality.C_0_N
            type.isMarkedNullable -> GCardinality.C_0_1
            else -> GCardinality.C_1
        }

        // entityRef is null for types outside the main entities, including plugged ones; schema
        // then falls back to the brokenField lookup.
        return Metadata(
            cardinality,
            entities.firstOrNull { it.type == clazz },
            clazz
        )
    }

    /**
     * Classes named by string are loaded with Class.forName; if any of them is missing,
     * ClassNotFoundException ends generation.
     */
    private fun getAdditionalEntities(): List<RestEntity> {
        return arrayOf(
            // user profiles
            toPluggedEntity(UserProfiles::class, UserProfilePlugin::class),

            // project and issue plugins
            toPluggedEntity(ProjectPlugins::class, ProjectPluginExtension::class),
            toPluggedEntity(IssuePlugins::class, ProjectPluginExtension::class),

            // agile
            toPluggedEntity("jetbrains.youtrack.agile.settings.AgileExtensions", "jetbrains.youtrack.agile.settings.AgilePlugin"),

            // custom fields
            toPluggedEntity("jetbrains.charisma.customfields.rest.ProjectCustomFieldPlugins", "jetbrains.charisma.customfields.rest.ProjectCustomFieldPluginExtension"),
        ).asList()
    }

    private fun <Z : Entity, T : ResourceExtension<*, *>> toPluggedEntity(
        extensionPoint: KClass<Z>,
        plugins: KClass<T>
    ): RestEntity {
        return toPluggedEntity(extensionPoint.jvmName, plugins.jvmName)
    }

    @Suppress("UNCHECKED_CAST")
    private fun toPluggedEntity(extensionPointName: String, pluginsClassName: String): RestEntity {
        // The casts are unchecked, so a mismatched class only fails later, when it is used.
        val entity = Class.forName(extensionPointName) as Class<PluggableResourceExtensionPoint<*, *>>
        val plugins = Class.forName(pluginsClassName) as Class<ResourceExtension<*, *>>
        // Every subtype needs a public no-argument constructor; sorting by plugin name fixes the
        // property order.
        val allExtensions = reflections.getSubTypesOf(plugins)
            .map { it.getDeclaredConstructor().newInstance() as ResourceExtension<*, *> }
            .sortedBy { it.name }
        // each plugin becomes a property typed by the return type of its "get" member
        val properties = allExtensions.map {
            val name = it.name
            // The first member named get is used; a plugin without one throws
            // NoSuchElementException.
            val getter = it::class.members.first { f -> f.name == "get" }
            RestEntityProperty(
                name = name,
                returnType = getter.returnType,
                readonly = false
            )
        }
        // Plugin properties are writable, because readonly is false above.
        return RestEntity(entity, properties)
    }
}

/** What a property refers to: how many values, the documented entity if it is one, and its class. */
private data class Metadata(val cardinality: GCardinality, val entityRef: RestEntity?, val jvmClass: Class<*>) {
    /**
     * The schema branches match on this unqualified name, so equal simple names from different
     * packages are treated alike.
     */
    val simpleName: String get() = jvmClass.simpleName
}
