package jetbrains.youtrack.gaprest.exception

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.core.l10n.localizer
import javax.ws.rs.BadRequestException
import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotAuthorizedException
import javax.ws.rs.NotFoundException
import javax.ws.rs.WebApplicationException
import javax.ws.rs.core.Response
import kotlin.reflect.KProperty1

/** The message of [key] in the user's locale; the key's own text when no localizer is up yet. */
internal fun localized(key: String, args: Array<out Any?>): String =
    try {
        localizer.localizedMsg(key, *args)
    } catch (e: Exception) {
        key
    }

open class LocalizedBadRequestException(val key: String, vararg args: Any?) : BadRequestException(localized(key, args))

open class LocalizedForbiddenException(val key: String, vararg args: Any?) : ForbiddenException(localized(key, args))

open class LocalizedNotFoundException(val key: String, vararg args: Any?) : NotFoundException(localized(key, args))

open class LocalizedNotAuthorizedException(val key: String, vararg args: Any?) :
    NotAuthorizedException(localized(key, args), Response.status(Response.Status.UNAUTHORIZED).build())

/** An error with a link into the documentation, labelled by [linkLabelKey]. */
open class LocalizedDocumentationLinkException(status: Response.Status, val key: String, val linkLabelKey: String, val link: String) :
    WebApplicationException(localized(key, emptyArray()), status) {
    val linkLabel: String get() = localized(linkLabelKey, emptyArray())
}

/** A bad value of [field] of an entity of [entityClass]; [error] is the code of the fault, [t] the message key. */
open class LocalizedFieldException(val field: String, val entityClass: Class<*>, val error: String? = null, t: String? = null, vararg args: Any?) :
    BadRequestException(if (t != null) localized(t, args) else error)

fun fieldRequiredError(entityClass: Class<*>, field: String): String = "$field-is-required"

fun invalidFieldError(entityClass: Class<*>, field: String): String = "$field-is-invalid"

/** Fails when [entity] does not provide [property]. */
fun require(entity: Entity, property: KProperty1<*, *>) {
    if (!entity.provides(property)) {
        throw LocalizedFieldException(property.name, entity.javaClass, fieldRequiredError(entity.javaClass, property.name))
    }
}

@JvmName("requireProperty")
fun Entity.require(property: KProperty1<*, *>) = require(this, property)
