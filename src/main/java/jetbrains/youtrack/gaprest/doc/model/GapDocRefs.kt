package jetbrains.youtrack.gaprest.doc.model

import javax.ws.rs.Path
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

/** Anything that carries a documentation text. */
abstract class GapDocRef {
    var doc: GapDoc? = null
        private set

    fun doc(doc: GapDoc) {
        this.doc = doc
    }

    /** A link to another page, to be put into a documentation text. */
    fun ref(text: String, url: String) = "<a href=\"$url\">$text</a>"

    val docText: String? get() = doc?.let { GapDocStringBuilder.build(it) }
}

/** A documented REST entity. */
class GapEntityDocRef(val type: KClass<*>) : GapDocRef() {
    val properties = mutableListOf<GapPropertyDocRef>()
    var since: (() -> String)? = null
        private set

    fun since(since: () -> String) {
        this.since = since
    }

    fun property(property: KProperty1<*, *>, init: GapPropertyDocRef.() -> Unit) {
        if (properties.any { it.property == property }) throw IllegalStateException("Property $property has already been declared.")
        properties += GapPropertyDocRef(type, property).apply(init)
    }
}

/** A documented property of the entity [parent]. */
class GapPropertyDocRef(val parent: KClass<*>, val property: KProperty1<*, *>) : GapDocRef() {
    var primary: (() -> Boolean)? = null
        private set
    var readOnly: (() -> Boolean)? = null
        private set
    var defaultValue: (() -> Any?)? = null
        private set
    var returnType: (() -> KClass<*>)? = null
        private set
    var returnTypes: List<String>? = null
        private set
    var sampleValue: (() -> String)? = null
        private set
    var allowedValues: (() -> List<String>)? = null
        private set
    var subResource: GapPropertySubResourceDocRef? = null

    fun primary(primary: () -> Boolean) {
        this.primary = primary
    }

    fun readOnly(readOnly: () -> Boolean) {
        this.readOnly = readOnly
    }

    fun default_(default: () -> Any?) {
        defaultValue = default
    }

    fun returnType(returnType: () -> KClass<*>) {
        this.returnType = returnType
    }

    fun returnTypes(returnTypes: List<String>) {
        this.returnTypes = returnTypes
    }

    fun sampleValue(sampleValue: () -> String) {
        this.sampleValue = sampleValue
    }

    fun allowedValues(allowedValues: () -> List<String>) {
        this.allowedValues = allowedValues
    }

    fun subResource(init: GapPropertySubResourceDocRef.() -> Unit) {
        if (subResource != null) throw IllegalStateException("Subresource has already been declared.")
        subResource = GapPropertySubResourceDocRef(parent, property).apply(init)
    }
}

/** The kinds of REST method a resource documents. */
enum class GapMethodKind { GET_ALL, GET, CREATE, UPDATE, DELETE }

/** A documented resource: its title and methods. */
abstract class GapResourceDocRef : GapDocRef() {
    var title: (() -> String)? = null
        private set
    val methods = linkedMapOf<GapMethodKind, GapMethodDocRef>()

    fun title(title: () -> String) {
        this.title = title
    }

    protected fun method(kind: GapMethodKind, init: GapMethodDocRef.() -> Unit) {
        methods[kind] = GapMethodDocRef().apply(init)
    }
}

/** A root resource: the entity it serves and the resource class (or the path) it is served at. */
class GapRootResourceDocRef private constructor(val entity: KClass<*>, val resource: KClass<*>?, val path: String) : GapResourceDocRef() {
    constructor(entity: KClass<*>, resource: KClass<*>) : this(entity, resource, resource.java.getAnnotation(Path::class.java)?.value?.trim('/')
        ?: throw IllegalArgumentException("${resource.qualifiedName} has no @Path"))

    constructor(entity: KClass<*>, path: String) : this(entity, null, path)

    fun getAll(init: GapMethodDocRef.() -> Unit) = method(GapMethodKind.GET_ALL, init)
    fun get(init: GapMethodDocRef.() -> Unit) = method(GapMethodKind.GET, init)
    fun create(init: GapMethodDocRef.() -> Unit) = method(GapMethodKind.CREATE, init)
    fun update(init: GapMethodDocRef.() -> Unit) = method(GapMethodKind.UPDATE, init)
    fun delete(init: GapMethodDocRef.() -> Unit) = method(GapMethodKind.DELETE, init)
}

/** A sub-resource at [path] below an element of the entity [parent], serving [type]; [flag] is kept as the callers give it. */
class GapPathSubResourceDocRef(val parent: KClass<*>, val path: String, val flag: Boolean, val type: KClass<*>) : GapResourceDocRef() {
    fun get(init: GapMethodDocRef.() -> Unit) = method(GapMethodKind.GET, init)
    fun update(init: GapMethodDocRef.() -> Unit) = method(GapMethodKind.UPDATE, init)
}

/** The sub-resource of the property [property] of the entity [parent]. */
class GapPropertySubResourceDocRef(val parent: KClass<*>, val property: KProperty1<*, *>) : GapResourceDocRef() {
    fun getAll(init: GapMethodDocRef.() -> Unit) = method(GapMethodKind.GET_ALL, init)
    fun get(init: GapMethodDocRef.() -> Unit) = method(GapMethodKind.GET, init)
    fun create(init: GapMethodDocRef.() -> Unit) = method(GapMethodKind.CREATE, init)
    fun update(init: GapMethodDocRef.() -> Unit) = method(GapMethodKind.UPDATE, init)
    fun delete(init: GapMethodDocRef.() -> Unit) = method(GapMethodKind.DELETE, init)
}

/** One documented REST method. */
class GapMethodDocRef : GapDocRef() {
    var title: (() -> String)? = null
        private set
    var permissions: GapDoc? = null
        private set
    val samples = mutableListOf<GapSampleCommunication>()
    /** Path parameters after the resource path, with their descriptions. */
    val pathSegments = linkedMapOf<String, () -> String>()
    val queryParameters = mutableListOf<GapMethodQueryParameter>()
    var multipartProperty: (() -> String)? = null
        private set
    val request = GapRequestDocRef()
    val response = GapBodyDocRef()

    fun title(title: () -> String) {
        this.title = title
    }

    fun permissions(permissions: GapDoc) {
        this.permissions = permissions
    }

    fun sample(init: GapSampleCommunication.() -> Unit) {
        samples += GapSampleCommunication().apply(init)
    }

    fun pathSegment(name: String, description: () -> String) {
        pathSegments[name] = description
    }

    fun pathParam(name: String, description: String) = pathSegment(name) { description }

    fun queryParameter(name: String, type: GQueryParamType, init: GapMethodQueryParameter.() -> Unit) {
        queryParameters += GapMethodQueryParameter(name, type).apply(init)
    }

    /** The name of the form part that carries the uploaded files. */
    fun multipartProperty(name: () -> String) {
        multipartProperty = name
    }

    /** The method answers with the entity of its resource, as documented in [container]. */
    fun returns(container: GapDocContainer) {
        if (response.kind == null) response.asEntity {}
    }

    fun request(init: GapRequestDocRef.() -> Unit) = request.init()

    fun response(init: GapBodyDocRef.() -> Unit) = response.init()
}

class GapRequestDocRef {
    val body = GapBodyDocRef()
}

/** What a request or a response carries: the resource's entity or a plain value. */
class GapBodyDocRef {
    var kind: GapBodyKind? = null
        private set
    var type: GapBodyTypeDocRef? = null
        private set

    private fun body(kind: GapBodyKind, init: GapBodyTypeDocRef.() -> Unit) {
        this.kind = kind
        type = GapBodyTypeDocRef().apply(init)
    }

    fun asEntity(init: GapBodyTypeDocRef.() -> Unit) = body(GapBodyKind.ENTITY, init)
    fun asPlainInt(init: GapBodyTypeDocRef.() -> Unit) = body(GapBodyKind.INT, init)
    fun asPlainString(init: GapBodyTypeDocRef.() -> Unit) = body(GapBodyKind.STRING, init)
    fun asPlainBoolean(init: GapBodyTypeDocRef.() -> Unit) = body(GapBodyKind.BOOLEAN, init)
    fun asPlainReference(init: GapBodyTypeDocRef.() -> Unit) = body(GapBodyKind.REFERENCE, init)
}

enum class GapBodyKind { ENTITY, INT, STRING, BOOLEAN, REFERENCE }

class GapBodyTypeDocRef {
    var defaultValue: Any? = null
        private set
    var fields: (() -> String)? = null
        private set

    fun default(value: Any?) {
        defaultValue = value
    }

    fun fields(fields: () -> String) {
        this.fields = fields
    }
}

/** A query parameter of a method. */
class GapMethodQueryParameter(val name: String, val type: GQueryParamType) : GapDocRef()

enum class GQueryParamType { BOOLEAN, STRING }

/** One sample request and its response. */
class GapSampleCommunication {
    var uri: (() -> String)? = null
        private set
    var requestBody: (() -> String)? = null
        private set
    var responseBody: (() -> String)? = null
        private set
    var description: (() -> String)? = null
        private set

    fun uri(uri: () -> String) {
        this.uri = uri
    }

    fun requestBody(body: () -> String) {
        requestBody = body
    }

    fun responseBody(body: () -> String) {
        responseBody = body
    }

    fun description(description: () -> String) {
        this.description = description
    }
}

/** How many values a property holds. */
enum class GCardinality(val multi: Boolean) { C_1(false), C_0_1(false), C_0_N(true) }

/** A build of the product in which a documented part appeared. */
enum class ReleasedBuild { ANCIENT_TIMES }
