/*
 * Builds an OpenAPI description from every concrete GapDocContainer subclass found by a classpath
 * scan. generate turns each documented entity into a schema, then hands path building to
 * Operations. Operations first registers the root resources, which fixes the parent path for each
 * entity. Only after that does it attach property sub-resources and path sub-resources below those
 * parents, so this order of steps must be kept. Schemas maps Kotlin types to schemas and refers to
 * documented entities by their simple class name.
 */
package jetbrains.youtrack.gaprest.doc.model.generator

import io.swagger.v3.oas.models.Components
import io.swagger.v3.oas.models.OpenAPI
import io.swagger.v3.oas.models.Operation
import io.swagger.v3.oas.models.PathItem
import io.swagger.v3.oas.models.Paths
import io.swagger.v3.oas.models.examples.Example
import io.swagger.v3.oas.models.info.Info
import io.swagger.v3.oas.models.media.ArraySchema
import io.swagger.v3.oas.models.media.BooleanSchema
import io.swagger.v3.oas.models.media.ComposedSchema
import io.swagger.v3.oas.models.media.Content
import io.swagger.v3.oas.models.media.IntegerSchema
import io.swagger.v3.oas.models.media.MediaType
import io.swagger.v3.oas.models.media.NumberSchema
import io.swagger.v3.oas.models.media.ObjectSchema
import io.swagger.v3.oas.models.media.Schema
import io.swagger.v3.oas.models.media.StringSchema
import io.swagger.v3.oas.models.parameters.Parameter
import io.swagger.v3.oas.models.parameters.RequestBody
import io.swagger.v3.oas.models.responses.ApiResponse
import io.swagger.v3.oas.models.responses.ApiResponses
import io.swagger.v3.oas.models.security.SecurityRequirement
import io.swagger.v3.oas.models.security.SecurityScheme
import io.swagger.v3.oas.models.servers.Server
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.impl.SingletonRootEntityResource
import jetbrains.youtrack.gaprest.doc.model.GQueryParamType
import jetbrains.youtrack.gaprest.doc.model.GapBodyDocRef
import jetbrains.youtrack.gaprest.doc.model.GapBodyKind
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef
import jetbrains.youtrack.gaprest.doc.model.GapMethodKind
import jetbrains.youtrack.gaprest.doc.model.GapPropertyDocRef
import jetbrains.youtrack.gaprest.doc.model.GapResourceDocRef
import mu.KLogging
import org.reflections.Reflections
import java.lang.reflect.Modifier
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.full.isSubclassOf

/**
 * Turns the documentation containers of the tree (the [GapDocContainer] subclasses) into an OpenAPI description
 * of the REST API: the documented entities become schemas, the documented resources become paths.
 */
class SwaggerGenerator(
    private val version: String,
    private val title: String,
    private val description: String,
    private val termsOfService: String
) {
    /**
     * TOKEN_NAME is both the key of the bearer scheme and the name the global security requirement
     * points to, so the two must match.
     */
    companion object : KLogging() {
        const val TOKEN_NAME = "permanentToken"
        private const val JSON = "application/json"
    }

    /**
     * The scan runs once, on first use, and is then reused by every generate call. Each subclass
     * needs a declared no-argument constructor, otherwise newInstance throws. Sorting by class
     * name fixes the order in which resources are visited, and so which root of an entity wins.
     */
    private val containers: List<GapDocContainer> by lazy {
        Reflections("jetbrains").getSubTypesOf(GapDocContainer::class.java)
            .filter { !Modifier.isAbstract(it.modifiers) }
            .sortedBy { it.name }
            .map { it.getDeclaredConstructor().newInstance() }
            .also { logger.info { "REST documentation containers: ${it.map { c -> c.javaClass.simpleName }}" } }
    }

    /**
     * Every call builds a new OpenAPI object. The server URL is baseUrl with "/api" appended, so
     * "X" becomes "X/api".
     */
    fun generate(baseUrl: String): OpenAPI {
        val entities = containers.flatMap { it.entities }
        val documented = entities.map { it.type }.toSet()
        val api = OpenAPI()
            .info(Info().title(title).description(description).version(version).termsOfService(termsOfService))
            .addServersItem(Server().url("$baseUrl/api"))
            .components(Components().addSecuritySchemes(TOKEN_NAME, SecurityScheme().type(SecurityScheme.Type.HTTP).scheme("bearer")))
            .addSecurityItem(SecurityRequirement().addList(TOKEN_NAME))
        // Schemas are keyed by simple class name, the same name that Schemas.of uses when it
        // refers to a documented entity.
        entities.forEach { api.components.addSchemas(it.type.java.simpleName, Schemas(documented).entity(it)) }
        api.paths = Paths().also { paths -> Operations(documented, paths).addAll(entities) }
        return api
    }

    /** Where the elements of an entity type are served: the root path, and whether it serves one element only. */
    private class Root(val path: String, val singleton: Boolean) {
        /**
         * For example, a collection root "/issues" gives "/issues/{id}", while a singleton root
         * stays "/issues".
         */
        val element get() = if (singleton) path else "$path/{id}"
    }

    /**
     * roots must be filled before sub-resources are added, because sub-resource paths hang below
     * their entity's element path.
     */
    private inner class Operations(private val documented: Set<KClass<*>>, private val paths: Paths) {
        private val schemas = Schemas(documented)
        private val roots = HashMap<KClass<*>, Root>()

        fun addAll(entities: List<GapEntityDocRef>) {
            containers.flatMap { it.resources }.forEach { resource ->
                val singleton = resource.resource?.let { SingletonRootEntityResource::class.java.isAssignableFrom(it.java) } ?: true
                val root = Root("/${resource.path}", singleton)
                // Only the first root listed for an entity becomes the parent of its
                // sub-resources; later roots still get their own paths.
                roots.putIfAbsent(resource.entity, root)
                add(resource, root.path, resource.entity, if (singleton) null else "id")
            }
            for (entity in entities) {
                // Entities without a root resource get no property sub-resource paths.
                val parent = roots[entity.type] ?: continue
                for (property in entity.properties) {
                    val subResource = property.subResource ?: continue
                    // A collection property such as List<Tag> is served as the Tag type, with an
                    // "itemId" element parameter, for example "/issues/{id}/tags/{itemId}".
                    val multi = property.property.returnType.isCollection()
                    add(subResource, "${parent.element}/${property.property.name}", elementType(property.property.returnType), if (multi) "itemId" else null)
                }
            }
            containers.flatMap { it.subResources }.forEach { subResource ->
                val parent = roots[subResource.parent] ?: return@forEach
                add(subResource, "${parent.element}/${subResource.path}", subResource.type, null)
            }
        }

        /** Adds the methods of [resource] served at [path]; [element] names the path parameter of one element, if any. */
        private fun add(resource: GapResourceDocRef, path: String, entity: KClass<*>, element: String?) {
            for ((kind, method) in resource.methods) {
                // GET, UPDATE and DELETE address one element, while GET_ALL and CREATE address the
                // path itself.
                val onElement = kind == GapMethodKind.GET || kind == GapMethodKind.UPDATE || kind == GapMethodKind.DELETE
                val segments = method.pathSegments.keys.joinToString("") { "/{$it}" }
                // Declared path segments replace the default element parameter. With path
                // "/issues" and element "id", a GET with no segments gives "/issues/{id}", and a
                // GET with segment "x" gives "/issues/{x}".
                val fullPath = path + if (onElement && segments.isEmpty() && element != null) "/{$element}" else segments
                // Methods that end on the same path share one PathItem.
                val item = paths.getOrPut(fullPath) { PathItem() }
                val operation = operation(resource, method, kind, fullPath, entity)
                when (kind) {
                    GapMethodKind.GET_ALL, GapMethodKind.GET -> item.get = operation
                    // Both creating and updating are documented as POST.
                    GapMethodKind.CREATE, GapMethodKind.UPDATE -> item.post = operation
                    GapMethodKind.DELETE -> item.delete = operation
                }
            }
        }

        private fun operation(resource: GapResourceDocRef, method: GapMethodDocRef, kind: GapMethodKind, path: String, entity: KClass<*>): Operation {
            val operation = Operation()
                .summary(method.title?.invoke() ?: resource.title?.invoke())
                .description(listOfNotNull(method.docText, method.permissions?.let { GapDocStringBuilder.build(it) }).joinToString("").ifEmpty { null })
            // Every {name} in the final path becomes a required string parameter, described only
            // if the method declared it as a segment.
            Regex("\\{([^}]+)}").findAll(path).forEach { match ->
                val name = match.groupValues[1]
                operation.addParametersItem(Parameter().`in`("path").name(name).required(true).schema(StringSchema())
                    .description(method.pathSegments[name]?.invoke()))
            }
            method.queryParameters.forEach {
                operation.addParametersItem(Parameter().`in`("query").name(it.name).description(it.docText)
                    .schema(if (it.type == GQueryParamType.BOOLEAN) BooleanSchema() else StringSchema()))
            }
            val samples = method.samples
            // Only CREATE and UPDATE get a request body. A multipart property replaces the JSON
            // body with a single binary form field of that name.
            if (kind == GapMethodKind.CREATE || kind == GapMethodKind.UPDATE) {
                val multipart = method.multipartProperty
                val content = if (multipart != null) {
                    Content().addMediaType("multipart/form-data", MediaType().schema(
                        ObjectSchema().addProperty(multipart(), StringSchema().format("binary"))))
                } else {
                    Content().addMediaType(JSON, media(method.request.body, entity, false, samples.map { it.uri to it.requestBody }))
                }
                operation.requestBody(RequestBody().content(content).description(method.request.body.type?.fields?.invoke()))
            }
            // Each method documents one 200 response. Its description falls back to an empty
            // string, since OpenAPI requires a description on a response.
            val response = ApiResponse().description(method.response.type?.fields?.invoke() ?: "")
            if (kind != GapMethodKind.DELETE) {
                // GET_ALL wraps the schema in an array, and DELETE gets no response body.
                response.content(Content().addMediaType(JSON, media(method.response, entity, kind == GapMethodKind.GET_ALL, samples.map { it.uri to it.responseBody })))
            }
            return operation.responses(ApiResponses().addApiResponse("200", response))
        }

        private fun media(body: GapBodyDocRef, entity: KClass<*>, multi: Boolean, samples: List<Pair<(() -> String)?, (() -> String)?>>): MediaType {
            val schema: Schema<*> = when (body.kind) {
                GapBodyKind.INT -> IntegerSchema()
                GapBodyKind.STRING -> StringSchema()
                GapBodyKind.BOOLEAN -> BooleanSchema()
                GapBodyKind.REFERENCE -> ObjectSchema().addProperty("\$id", StringSchema())
                // A body with no declared kind is documented as the resource's own entity.
                GapBodyKind.ENTITY, null -> schemas.of(entity)
            }
            // The default is set on the element schema, not on the array that may wrap it.
            body.type?.defaultValue?.let { schema.setDefault(it) }
            val media = MediaType().schema(if (multi) ArraySchema().items(schema) else schema)
            samples.forEachIndexed { i, (uri, value) ->
                val text = value?.invoke()
                // Sample numbers follow the position in the list, so samples [a, empty, c] give
                // sample1 and sample3. Each example's summary is its URI.
                if (!text.isNullOrEmpty()) media.addExamples("sample${i + 1}", Example().summary(uri?.invoke()).value(text))
            }
            return media
        }
    }

    /** The schemas of the documented entities and of the values of their properties. */
    private class Schemas(private val documented: Set<KClass<*>>) {
        fun entity(entity: GapEntityDocRef): Schema<*> = ObjectSchema().also { schema ->
            schema.description = entity.docText
            entity.properties.forEach { schema.addProperty(it.property.name, property(it)) }
        }

        private fun property(property: GapPropertyDocRef): Schema<*> {
            val type = property.property.returnType
            val names = property.returnTypes
            val explicit = property.returnType?.invoke()
            // Declared type names win over an explicit returnType, which wins over the property's
            // Kotlin type. One name gives a plain reference, several give oneOf, and a collection
            // property wraps either in an array.
            val schema: Schema<*> = when {
                names != null -> (if (names.size == 1) reference(names.single()) else ComposedSchema().oneOf(names.map { reference(it) }))
                    .let { if (type.isCollection()) ArraySchema().items(it) else it }
                explicit != null -> of(explicit)
                else -> of(type)
            }
            schema.description = property.docText
            // readOnly, example and enum are set only when the property declared them.
            property.readOnly?.invoke()?.let { schema.readOnly = it }
            property.sampleValue?.invoke()?.let { schema.example = it }
            property.allowedValues?.invoke()?.let { @Suppress("UNCHECKED_CAST") (schema as Schema<Any>).enum = it }
            return schema
        }

        private fun reference(name: String): Schema<*> = Schema<Any>().`$ref`(name)

        /**
         * Only one collection level is unwrapped. List<Tag> gives an array of Tag references, but
         * List<List<String>> gives an array of plain objects.
         */
        fun of(type: KType): Schema<*> =
            if (type.isCollection()) ArraySchema().items(of(elementType(type))) else of(type.classifier as? KClass<*> ?: Any::class)

        /**
         * Branch order matters: a documented enum still becomes a string enum rather than a
         * reference, and an undocumented Entity subclass becomes an object with only "id".
         */
        fun of(cls: KClass<*>): Schema<*> = when {
            cls == String::class -> StringSchema()
            cls == Int::class || cls == Short::class || cls == Byte::class -> IntegerSchema()
            cls == Long::class -> IntegerSchema().format("int64")
            cls == Boolean::class -> BooleanSchema()
            cls == Double::class || cls == Float::class -> NumberSchema()
            // Enum values are written as each constant's toString().
            cls.java.isEnum -> StringSchema().also { s -> s.enum = cls.java.enumConstants.map { it.toString() } }
            cls in documented -> reference(cls.java.simpleName)
            cls.isSubclassOf(Entity::class) -> ObjectSchema().addProperty("id", StringSchema())
            else -> ObjectSchema()
        }
    }
}

/**
 * Lists and sets count as collections; maps and arrays do not, since they are not Iterable.
 */
private fun KType.isCollection() = (classifier as? KClass<*>)?.isSubclassOf(Iterable::class) == true

private fun elementType(type: KType): KClass<*> {
    // A collection without a type argument, or with a star projection, falls back to Any, which
    // Schemas.of documents as an empty object.
    val actual = if (type.isCollection()) type.arguments.firstOrNull()?.type ?: return Any::class else type
    return actual.classifier as? KClass<*> ?: Any::class
}
